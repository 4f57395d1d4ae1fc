package com.lorridor.ui.inspector;

import com.lorridor.core.adapters.IInspectorDescriptor;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.events.IInspectorViewListener;
import com.lorridor.utils.Nullable;

/**
 * Each inspector consists of one particular super class: IComponentInspector
 * that represents the inspector itself, and possibly for each structure view
 * or for pages particular abstract class that must be implemented according
 * the inspector needs.
 * In general and for simplicity, there is an interface class for each of the
 * abstract class representing the inspector (each is prefixed by small ,,i``,
 * e.g: IComponentsInspector, InspectorEditPage, ...).
 */
public interface IInspectorPluginViewer
{
	/**
	 * Takes descriptors plus the object used for the window caption.
	 * InspectorActivator.createPinnedView uses the single-argument overload below, passing the
	 * element to pin.
	 */
	public void setInspectorData(IInspectorDescriptor[] desc, Object window_caption_component);
	public void setInspectorData(Object window_caption_component);
	/**
	 * Remove a listener by passing the same instance to removeDataChangeListener.
	 */
	public void addDataChangeListener(IInspectorViewListener l);
	public void removeDataChangeListener(IInspectorViewListener l);
	
	
	/**
	 * Returns the inspector implementation (plugin specific core) associated with
	 * the viewer.
	 */
	public IComponentInspector getInspector();
	
	
	/**
	 * Opens the 'Change Visibility' dialog.
	 */
	public @Nullable InspItem openSearchDialog();

	
	
	/**
	 * Checks whether the new version of the inspector is enabled.
	 */
	public boolean isNewInspectorEnabled();
	
}
