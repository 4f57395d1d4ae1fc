package com.lorridor.core.items;

import org.jdom.Element;

/**
 * A method the component generates: whether its code is generated (first value) or not, and the
 * name the user gave it.
 */
public class MethodItem extends BoolItem
{
	private String userMethodName;

	@Override
	protected void load(Element e)
	{
		userMethodName = e.getAttributeValue("userName"); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "userName", userMethodName); //$NON-NLS-1$
	}

	/**
	 * @return the user's name of the method, null when it keeps its own name
	 */
	public String getUserMethodName()
	{
		return userMethodName;
	}
}
