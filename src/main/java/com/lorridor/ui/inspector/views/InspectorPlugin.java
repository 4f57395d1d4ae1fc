/*
 * Holder with no setters that pairs a contributed component-changed listener with the ID and Name
 * taken from its extension element.
 */
package com.lorridor.ui.inspector.views;

import com.lorridor.ui.inspector.events.IInspectorComponentChanged;

class InspectorPlugin {
	
	private String id;
	private String name; 
	private IInspectorComponentChanged contributor;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public IInspectorComponentChanged getContributor() {
		return contributor;
	}
	
	
	/**
	 * Values are stored as given, so missing attributes stay null.
	 */
	public InspectorPlugin(String id, String name,
			IInspectorComponentChanged contributor) {
		super();
		this.id = id;
		this.name = name;
		this.contributor = contributor;
	}
	
	
}
