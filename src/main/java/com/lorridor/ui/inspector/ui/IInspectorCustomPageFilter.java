package com.lorridor.ui.inspector.ui;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Narrows the pages found through extensions without adding new ones.
 */
public interface IInspectorCustomPageFilter {
	/**
	 * Inspector filter: it's a filter of external inspector pages once the final list
	 * of pages from extensions has been provided.
	 * Filter shouldn't add new pages to allPages, just filter out the ones provided as
	 * an input list.
	 * @param allPages - the list of pages to filter
	 * @return a list of filtered pages
	 */
	Collection<? extends IInspectorCustomPage> getPagesToFilter(Collection<InspectorCustomPageDescriptor> allPages, IAdaptable element);
}
