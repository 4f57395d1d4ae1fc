package com.lorridor.core.items;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * An address: an integer with the memory area it lies in. The Values column shows
 * {@code <area>.<address>} (e.g. {@code Flash.0x1000}); an area outside the allowed areas is an
 * error.
 */
public class AddrItem extends IntegerItem
{
	private String area;
	/** Allowed areas; null = any. */
	private List<String> areas;

	@Override
	protected void load(Element e)
	{
		area = e.getAttributeValue("area"); //$NON-NLS-1$
		String list = e.getAttributeValue("areas"); //$NON-NLS-1$
		if (list != null)
			areas = Arrays.asList(list.split("\\s*,\\s*")); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "area", area); //$NON-NLS-1$
		if (areas != null)
			e.setAttribute("areas", String.join(",", areas)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the memory area, null or "" when none
	 */
	public String getArea()
	{
		return area;
	}

	/**
	 * Sets the memory area ("" or null = none).
	 */
	public void setArea(String newArea)
	{
		if (newArea != null && newArea.isEmpty())
			newArea = null;
		if (newArea == null ? area != null : !newArea.equals(area)) {
			area = newArea;
			changed();
		}
	}

	@Override
	public String getUI_Text()
	{
		return area != null && !area.isEmpty() ? area + "." + getText() : getText(); //$NON-NLS-1$
	}

	@Override
	protected String checkValue()
	{
		if (area != null && areas != null && !areas.contains(area))
			return "Unknown memory area " + area + ", allowed: " + String.join(", ", areas); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return super.checkValue();
	}
}
