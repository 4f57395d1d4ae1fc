package com.lorridor.core.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * The compiler the component's code is generated for: one of the supported compilers.
 */
public class CompilerSelectionItem extends InspItem
{
	private final List<String> compilers = new ArrayList<String>();

	@Override
	protected void load(Element e)
	{
		for (Object o : e.getChildren("compiler")) //$NON-NLS-1$
			compilers.add(((Element) o).getAttributeValue("name")); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		for (String compiler : compilers)
			e.addContent(new Element("compiler").setAttribute("name", compiler)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the names of the supported compilers
	 */
	public List<String> getSupportedCompilers()
	{
		return Collections.unmodifiableList(compilers);
	}

	@Override
	protected String checkValue()
	{
		if (!compilers.contains(getText()))
			return "Compiler " + getText() + " is not supported"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
}
