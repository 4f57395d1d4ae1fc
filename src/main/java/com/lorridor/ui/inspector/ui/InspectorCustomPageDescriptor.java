package com.lorridor.ui.inspector.ui;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor of an inspector page: a custom page contributed by an extension (or a page provider)
 * or a standard tree page. Location and symbols are never null, so the pages can be sorted and
 * restored without checks.
 */
public class InspectorCustomPageDescriptor {

	/** empty string, the location of a page without a placement */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/** The page instance described */
	private IInspectorCustomPage page;
	/** Page id; null until set */
	private String id;
	/** Id of the page this one replaces; null = none */
	private String replacesPageId;
	/** Placement "before=&lt;id&gt;", "after=&lt;id&gt;", "last=&lt;id&gt;" or "" for none */
	private String location = EMPTY_STRING;
	/** Symbols of the items shown by the page; restore-to-default acts on them */
	private String[] symbols = new String[0];
	/** The contributing extension element, if any */
	private IConfigurationElement configurationElement;

	public IInspectorCustomPage getPage() {
		return page;
	}

	public void setPage( IInspectorCustomPage aPage ) {
		page = aPage;
	}

	public String getId() {
		return id;
	}

	public void setId( String anId ) {
		id = anId;
	}

	public String getReplacesPageId() {
		return replacesPageId;
	}

	public void setReplacesPageId( String aReplacesPageId ) {
		replacesPageId = aReplacesPageId;
	}

	/**
	 * @return the placement of the page, "" if it has none (never null)
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param aLocation the raw "location" attribute; null (an absent attribute) means no placement
	 */
	public void setLocation( String aLocation ) {
		location = aLocation == null ? EMPTY_STRING : aLocation;
	}

	/**
	 * @return the symbols of the page, an empty array if it has none (never null)
	 */
	public String[] getSymbols() {
		return symbols;
	}

	/**
	 * @param aSymbols the symbols of the page; null means none
	 */
	public void setSymbols( String[] aSymbols ) {
		symbols = aSymbols == null ? new String[0] : aSymbols;
	}

	public void setConfigurationElement( IConfigurationElement element ) {
		configurationElement = element;
	}
}
