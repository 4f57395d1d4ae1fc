/*
 * Builds one InspectorPlugin for each configuration element contributed to the inspector events
 * extension point. Each plugin holds the element's ID and Name attributes and the object created
 * from its action attribute. Elements whose object cannot be created are logged and skipped.
 */
package com.lorridor.ui.inspector.views;

import com.lorridor.debug.Logging;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.events.IInspectorComponentChanged;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class InspectorExtensions {

	public ArrayList<Object> getInspectorPlugins(){
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg
				.getExtensionPoint("com.freescale.lorridor.ui.inspector.inspectorEvents");
		if (ep == null) {
			Logging.log(" reg.getExtensionPoint is NULL",
					"com.freescale.lorridor.ui.inspector");
			InspectorActivator.logAppend(IStatus.ERROR,
					"reg.getExtensionPoint is NULL");
			// Callers get null, not an empty list, when the extension point is not registered.
			return null;
		}
		IExtension[] extensions = ep.getExtensions();
		ArrayList<Object> contributors = new ArrayList<Object>();
		for (int i = 0; i < extensions.length; i++) {
			IExtension ext = extensions[i];
			IConfigurationElement[] ce = ext.getConfigurationElements();
			for (int j = 0; j < ce.length; j++) {
				// A CoreException while creating one element's object is logged with the extension
				// label and skips only that element.
				try {
					IInspectorComponentChanged contributor = (IInspectorComponentChanged) ce[j]
							.createExecutableExtension("action");
					InspectorPlugin plugin = new InspectorPlugin(ce[j].getAttribute("ID"), ce[j].getAttribute("Name"), contributor);
					contributors.add(plugin);
				} catch (CoreException e) {
					InspectorActivator.logAppend(IStatus.ERROR, "Plugin "+ext.getLabel()+" "+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return contributors;
	}
}
