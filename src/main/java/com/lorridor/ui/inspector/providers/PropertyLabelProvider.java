package com.lorridor.ui.inspector.providers;

import com.lorridor.core.SharedPEImages;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorResources;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Viewer-level label provider of the inspector property tree. The tree columns install their own
 * column label providers; this one answers the text and image of an {@link IPropertyView} element
 * whenever the viewer itself is asked (e.g. for a column without its own provider).
 */
public class PropertyLabelProvider extends LabelProvider {

	/**
	 * The label of the property; an element that is not a property falls back to its toString().
	 */
	@Override
	public String getText( Object element ) {
		if( element instanceof IPropertyView ) {
			String label = ((IPropertyView) element).getLabel();
			return label == null ? "" : label; //$NON-NLS-1$
		}
		return super.getText(element);
	}

	/**
	 * The error icon for an enabled property with an error in itself or its sub-items, the shared
	 * icon for a property shown in shared mode, otherwise none.
	 */
	@Override
	public Image getImage( Object element ) {
		if( element instanceof IPropertyView ) {
			IPropertyView property = (IPropertyView) element;
			// The error icon overrides the sharing icon.
			if( !property.isDisabled() && (property.getStatus() > 0 || property.getStatusSubItems() > 0) ) {
				return SharedPEImages.getPEImage("error.gif"); //$NON-NLS-1$
			}
			if( property.isSharingEnabled() && property.isSharedMode() ) {
				return InspectorResources.getSharedImage(InspectorResources.SHARED_ON, "inspector"); //$NON-NLS-1$
			}
		}
		return null;
	}
}
