package com.lorridor.core.adapters;

/**
 * Descriptor of one standard inspector tab (a tree page).
 */
public interface IInspectorDescriptor {

	/**
	 * @return the page id
	 */
	String getId();

	/**
	 * @return the tab title
	 */
	String getName();

	/**
	 * @return the tree input, an <code>InspList</code>
	 */
	Object getInput();
}
