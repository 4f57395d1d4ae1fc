package com.lorridor.core.items;

import org.jdom.Element;

/**
 * A real number with a range (a max below the min means no upper bound). Text that is no number
 * or a value out of range puts the item in error.
 */
public class RealItem extends InspItem
{
	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;

	public RealItem()
	{
		text = "0"; //$NON-NLS-1$
	}

	@Override
	protected void load(Element e)
	{
		minValue = Double.parseDouble(e.getAttributeValue("min", String.valueOf(minValue))); //$NON-NLS-1$
		maxValue = Double.parseDouble(e.getAttributeValue("max", String.valueOf(maxValue))); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("min", String.valueOf(minValue)); //$NON-NLS-1$
		e.setAttribute("max", String.valueOf(maxValue)); //$NON-NLS-1$
	}

	@Override
	protected void assignText(String newText)
	{
		text = newText.trim();
	}

	/**
	 * @return the value, or NaN when the text is no number
	 */
	public double getValue()
	{
		try {
			return Double.parseDouble(getText());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	@Override
	protected String checkValue()
	{
		double v = getValue();
		if (Double.isNaN(v))
			return "Invalid number: " + getText(); //$NON-NLS-1$
		if (v < minValue || (maxValue >= minValue && v > maxValue)) {
			if (maxValue < minValue)
				return "Value must be at least " + minValue; //$NON-NLS-1$
			return "Value out of range " + minValue + ".." + maxValue; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	public double getMinValue()
	{
		return minValue;
	}

	/**
	 * @return the upper bound; below the minimum it means no upper bound
	 */
	public double getMaxValue()
	{
		return maxValue;
	}
}
