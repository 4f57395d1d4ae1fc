package com.lorridor.ui.inspector.views;

import com.lorridor.core.ItemVisibility;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.InspectorHelper;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 * Used to hide properties with lower visibility level than the view
 * level.
 * 
 * But sometimes the higher level properties must be shown because of
 * the statuses inside(errors etc.)
 * 
 * 
 */
public class InspectorViewerFilter extends ViewerFilter {

	private InspectorHelper inspector;
	
	private IPropertyView searchedProperty = null;
	
	public InspectorViewerFilter(InspectorHelper inspector) {
		this.inspector = inspector;
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that aren't property views are always hidden.
		if (!(element instanceof IPropertyView))
			return false;
		IPropertyView prop = (IPropertyView) element;
		
		int viewLevel = inspector.getViewLevel(); 
		// view level 3 shows everything
		if (viewLevel == ItemVisibility.HIDDEN) {
			return true;
		}
		
		// Below level 3, an invisible property is always hidden. A visible property above the view
		// level is still shown if it has a status, has a sub-item status, or is the searched
		// property.
		boolean result =  prop.isVisible() && (prop.getVisibilityLevel() <= viewLevel || 
				prop.getStatus() != 0 || searchedProperty == prop ||
				prop.getStatusSubItems() != 0);
		// A property shown only because of one of those exceptions has its visibility temporarily
		// lowered to the current view level.
		if (result && prop.getVisibilityLevel() > viewLevel){
			prop.setVisibilityTemporary(viewLevel);
		}
		return result;
	}

	/**
	 * Set searched property - this property is shown even if its visibility level is above the view level.
	 * @param prop
	 */
	public void setSearchedProperty(IPropertyView prop) {
		searchedProperty = prop;
	}
	public IPropertyView getSearchedProperty() {
		return searchedProperty;
	}
	
}
