package com.lorridor.ui.inspector.ui;

public interface IInspectorRestoreDefaultPage
	extends IInspectorCustomPage {

	/**
	 * @return the properties that will be restored to defaults for the page
	 */
	String[] getInspectorItems();
	
	/**
	 * Called when the page's items are restored to their default values.
	 */
	void onRestoreToDefault();
}
