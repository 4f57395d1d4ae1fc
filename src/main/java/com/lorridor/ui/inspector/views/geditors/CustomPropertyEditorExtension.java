/*
 * Looks up a custom property editor by id among the elements contributed to the inspector's
 * customPropertyEditor extension point, and wraps it in a GraphicalPropertyEditorDescr. Only
 * inplaceEditor and modalEditor elements are considered, and a modalEditor becomes a dialog-hosted
 * descriptor.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditorModal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class CustomPropertyEditorExtension {

	/**
	 * retrieves an editor from the extension point
	 * @param editorId
	 * @return the inspector UI Editor delegate.
	 */
	public static GraphicalPropertyEditorDescr getEditor(String editorId) {

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		// Elements are checked in registry order. The first one whose id matches and whose class
		// can be created is returned, and null comes back when none does.
		for (IConfigurationElement e : reg.getConfigurationElementsFor("com.freescale.lorridor.ui.inspector","customPropertyEditor")) { //$NON-NLS-1$ //$NON-NLS-2$

			if (!(e.getName().equals("inplaceEditor")||e.getName().equals("modalEditor"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;

			String id = e.getAttribute("id"); //$NON-NLS-1$

			if (id.equals(editorId)) {

				IInspectorGraphicalPropertyEditor delegate;
				try {
					// A new delegate instance is created on every call. If creation fails, the
					// exception is logged and the loop goes on to later elements with the same id.
					delegate = (IInspectorGraphicalPropertyEditor) e.createExecutableExtension("class"); //$NON-NLS-1$
					boolean modal = false;

					if (e.getName().equals("modalEditor")) { //$NON-NLS-1$
						modal = true;
						if ((delegate instanceof IInspectorGraphicalPropertyEditorModal)==false) {
							InspectorActivator.logAppend(IStatus.ERROR, "Custom modal editor must implement "+IInspectorGraphicalPropertyEditorModal.class.getSimpleName()); //$NON-NLS-1$
							return null;
						}
					}

					boolean required = false;
					String requiredStr = e.getAttribute("required");
					if (requiredStr!=null) {
						required = Boolean.parseBoolean(requiredStr);
					}

					return new GraphicalPropertyEditorDescr(id, delegate, modal, required);
				} catch (CoreException exc) {
					InspectorActivator.log(exc);
				}
			}
		}
		return null;
	}


}
