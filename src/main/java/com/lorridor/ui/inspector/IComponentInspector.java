package com.lorridor.ui.inspector;

import com.lorridor.ui.inspector.ui.IInspectorCustomPage;
import com.lorridor.ui.inspector.ui.IInspectorStructureView;
import com.lorridor.utils.Nullable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This is the super interface for all Component Inspectors. It defines all
 * the basic inspector methods. Every particular inspector (e.g. Configuration
 * inspector, or Component inspector, ...) implements this interface.
 */
public  interface IComponentInspector
{
	/**
	 * Returns the object that owns this inspector. The type is left open, so callers must check it
	 * before casting.
	 */
	public Object getInspectorsOwner();
	
	
	/**
	 * Passes the given object as the input to the current view. If no view is shown,
	 * nothing should happen. The view must know how to handle this object (the same
	 * input object is passed to any opened view). 
	 */
	public void setInputToCurrentView(Object object);
	
	
	
	/**
	 * Sets the given data-object of the given type to the inspector for further
	 * use. These data-objects are shared among all opened views and is copied
	 * for all particular inspector instances so it does not only ,,virtually''
	 * guarantees that the dataHolder is given to the previous version of the
	 * opened inspector.
	 */
	public void setInspectorData(String dataHolderHash,Object dataHolder);
	
	
	
	/**
	 * Gets previously (by 'setInspectorData' method) inserted data-object 
	 * identified by string hash 'hashCode'.
	 */
	public  Object getInspectorData(String dataHolderHash);
	
	
	// -------------------------------------------------------------------------
	
	
	
	/**
	 * Used to reload pages after a project change event(e.g. preference changed).
	 */
	public void reloadCustomPages();
	
	
	
	/**
	 * Refreshes all (at least active) inspector pages and maybe others views
	 * (e.g. something in the component tree view, the connections view, etc)
	 * depending on the inspector implementation in order to reflect the new state
	 * of the data. This method may be used instead of 'setInput' method in case
	 * the input is the same but the descriptor has been modified.
	 */
	public void refresh();
	
	
	
	/**
	 * Returns custom page visible at the moment, or null if there is no such
	 * page. This method returns only active pages, not all that are stored by
	 * the inspector.
	 */
	public IInspectorCustomPage getVisibleCustomPage();
	
	
	
	/**
	 * Returns active custom pages of the inspector - if none, this method
	 * returns empty array (not null).
	 */
	public IInspectorCustomPage[] getActiveCustomPages();
	
	
	
	/**
	 * Returns all structure views of the inspector - if none, this method returns
	 * empty array (not null).
	 */
	public IInspectorStructureView[] getActiveStructureViews();

	
	
	/**
	 * Returns the owner of the inspector's view (usually the owner is a view part)
	 * if one is available, null otherwise.
	 */
	public @Nullable IAdaptable getInspectorViewOwner();
	
	/**
	 * Inspector-level counterpart of IPropertyView.saveOldValue. Which properties it covers is up
	 * to the implementation.
	 */
	public void saveOldPropertiesValues();
	
}
