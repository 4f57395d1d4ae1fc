package com.lorridor.ui.inspector;

import com.lorridor.core.items.InspItem;

import org.eclipse.swt.widgets.Display;

/**
 * Converts PE core InspItem trees into property view objects. Obtain an instance through
 * PropertyTransformers, which returns one shared instance for any input.
 */
public interface IPropertyTransformer
{
	/**
	 * Returns this transformer's own option bits. The transform methods also take options
	 * explicitly on each call.
	 */
	public int getOptions(); 
	
	/**
	 * Transforms the PE properties tree (passed items) into a Inspector property view.
	 * Flags define what extra properties view transformer will include to the resulting
	 * view. Option is also an instance implementation method and can save some more
	 * options when transforming different properties lists. The returned properties
	 * list should be smartly updated (mainly the root items), refer to the method 
	 * 'smartUpdatePropertyList' in the PropertyTransformer class.
	 * This method should be called from UI thread and the returned items must be used from 
	 * UI thread only.
	 */
    public Object[] transformPEProperties(Display display,InspItem[] propertyItems, int options);
    
    /**
     * Transforms an InspItem into a IPropertyView given the same model as in transformPEProperties.
     * Thread of caller/returned objects should be UI thread.
     * @param item InspItem to be transformed
     * @return IPropertyView
     */
    public IPropertyView transformOneProperty(Display display,InspItem item, int options);

    /**
     * Update inspector list of structures objects
     */
    public Object[] smartUpdatePropertyList(Object[] newList,Object[] oldList);

}
