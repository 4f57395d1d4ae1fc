package com.lorridor.core.repositories;

import org.jdom.Element;

/**
 * A component template of a repository: a <code>&lt;component&gt;</code> element in the format of the PE
 * project file.
 */
public class ComponentReference implements IComponentReference {

	private final Element template;

	/**
	 * @param template the component element of the repository
	 */
	public ComponentReference(Element template) {
		this.template = template;
	}

	/**
	 * @return the component element; callers clone it before changing it
	 */
	public Element getTemplate() {
		return template;
	}
}
