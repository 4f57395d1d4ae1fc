package com.lorridor.core.items;

import org.jdom.Element;

/**
 * A string value with length bounds (a maximum below the minimum means no upper limit).
 */
public class StringPred extends InspItem
{
	private int minLength = 0;
	private int maxLength = -1;

	@Override
	protected void load(Element e)
	{
		minLength = Integer.parseInt(e.getAttributeValue("minLength", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		maxLength = Integer.parseInt(e.getAttributeValue("maxLength", "-1")); //$NON-NLS-1$ //$NON-NLS-2$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("minLength", String.valueOf(minLength)); //$NON-NLS-1$
		e.setAttribute("maxLength", String.valueOf(maxLength)); //$NON-NLS-1$
	}

	@Override
	protected String checkValue()
	{
		int len = getText().length();
		if (len < minLength)
			return "The text must have at least " + minLength + " characters"; //$NON-NLS-1$ //$NON-NLS-2$
		if (maxLength >= minLength && len > maxLength)
			return "The text must have at most " + maxLength + " characters"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	public int getMinLength()
	{
		return minLength;
	}

	/**
	 * @return the maximum length; below the minimum it means no upper limit
	 */
	public int getMaxLength()
	{
		return maxLength;
	}
}
