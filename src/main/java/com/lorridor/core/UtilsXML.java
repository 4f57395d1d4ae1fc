package com.lorridor.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDOM helpers.
 */
public class UtilsXML {

	/**
	 * Puts a copy of an element into a parent under a given name, replacing the parent's children of that name.
	 * @param parent parent element
	 * @param name name of the child
	 * @param child element whose copy (renamed to <code>name</code>) is written; <code>null</code> only
	 *            removes the old children
	 */
	public static void writeElement(Element parent, String name, Element child) {
		parent.removeChildren(name);
		if (child != null) {
			final Element copy = (Element)child.clone();
			copy.setName(name);
			parent.addContent(copy);
		}
	}

	/**
	 * @param element an element
	 * @return the element as an XML document in a stream
	 */
	public static InputStream saveElementToStream(Element element) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document((Element)element.clone()), out);
		} catch (IOException e) {
			// writing to memory does not fail
			throw new IllegalStateException(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
