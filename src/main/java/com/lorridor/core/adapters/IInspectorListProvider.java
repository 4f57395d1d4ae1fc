package com.lorridor.core.adapters;

/**
 * Adapter of a project object that supplies the inspector's tab descriptors, one per item list.
 */
public interface IInspectorListProvider {

	/**
	 * @return descriptors of the standard tabs of the adapted object
	 */
	IInspectorDescriptor[] getListDescriptors();
}
