/*
 * Marker-open callback that passes the marker's component to the inspector through
 * setInspectorData. It does so only when the activator reports the view as not opened and then
 * returns a non-null view.
 */
package com.lorridor.ui.inspector.handlers;

import com.lorridor.core.Comp;
import com.lorridor.core.errors.ILorriDorMarkHandler;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.InspectorActivator;

import org.eclipse.core.resources.IMarker;

public class InspectorMarkOpenHandler implements ILorriDorMarkHandler
{
	
	public InspectorMarkOpenHandler()
	{
	}

	@Override
	public void handleOpen( IMarker marker, Comp component )
	{
		if (!InspectorActivator.getDefault().isInspectorViewOpened() )
		{
			IInspectorPluginViewer view = InspectorActivator.getDefault().getInspectorView();
			if (view != null)
				view.setInspectorData( component );
			
		}
	}
}
