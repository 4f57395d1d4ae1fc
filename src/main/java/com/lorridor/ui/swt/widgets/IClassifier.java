package com.lorridor.ui.swt.widgets;

/**
 * Sorts the items of an {@link InstantSearchList} into categories; the list shows each category as a node with
 * its items under it when it shows a tree.
 */
public interface IClassifier {

	/**
	 * @param item an item of the list
	 * @return the name of the item's category; {@code null} puts it in {@link InstantSearchList#DEFAULT_CATEGORY}
	 */
	String getCategory(String item);
}
