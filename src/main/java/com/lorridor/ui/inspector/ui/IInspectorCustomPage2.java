/*
 * Further operations for custom pages: receiving the inspector view and configuration element,
 * taking focus, focusing a given property, and listing all properties the page shows.
 * AbstractInspectorCustomPage allows the configuration element to be set only once.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.utils.NonNull;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IInspectorCustomPage2  {
	
    void setInspectorView( @NonNull IComponentInspector inspectorView );
	
	/**
	 * Sets the focus onto the page, do not use user prompt
	 */
	void setFocus();

	boolean focusProperty(@NonNull InspItem property);
	
	boolean canFocusProperty(@NonNull InspItem property);
	
	boolean supportsFocusingProperty();
	
    @NonNull
    Collection<InspItem> getAllPageProperties();
	
	void setConfigurationElement( IConfigurationElement element );

}
