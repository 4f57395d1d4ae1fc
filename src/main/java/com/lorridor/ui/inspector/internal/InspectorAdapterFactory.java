/*
 * Adapter factory that offers only IProject adapters. For an IPropertyView it delegates to that
 * object's own getAdapter, and it returns null for any other object or adapter type.
 */
package com.lorridor.ui.inspector.internal;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;

public class InspectorAdapterFactory implements IAdapterFactory
{


	public Object getAdapter( Object adaptableObject, Class adapterType )
	{
		if( IProject.class == adapterType )
		{
			if (adaptableObject instanceof IPropertyView)
			{
				return ((IAdaptable) adaptableObject).getAdapter(adapterType);				
			}
		}
		return null;
	}

	public Class<?>[] getAdapterList()
	{
		// Lists IProject, the only type that getAdapter handles.
		return new Class<?>[] { IProject.class };
	}

}
