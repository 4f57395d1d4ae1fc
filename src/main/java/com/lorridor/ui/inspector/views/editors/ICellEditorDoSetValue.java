package com.lorridor.ui.inspector.views.editors;

/**
 * Interface called from property settings and 
 * property so that property can be notified about value change.
 * 
 */
public interface ICellEditorDoSetValue 
{
	/**
	 * This method should notify target which is editing the property about the value change.
	 * 
	 * @param value new value of the property
	 */
	public void externDoSetValue(Object value);
}
