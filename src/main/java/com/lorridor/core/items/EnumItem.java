package com.lorridor.core.items;

import org.jdom.Element;

/**
 * An enumeration that may also hold a custom value, one not in its list: model text
 * {@code CustomValue:<text>} (see {@link CommonStrings#CUSTOM_VALUE_PREFIX}). The custom text is
 * extra value 0. A custom value of an item that does not support them is an error.
 */
public class EnumItem extends EnumPred
{
	private boolean customValueSupported;

	@Override
	protected void load(Element e)
	{
		customValueSupported = bool(e, "customValues", false); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setBool(e, "customValues", customValueSupported, false); //$NON-NLS-1$
	}

	/**
	 * @return true when the item may hold a custom value
	 */
	public boolean isCustomValueSupported()
	{
		return customValueSupported;
	}

	private String getCustomValue()
	{
		String t = getText();
		return t.startsWith(CommonStrings.CUSTOM_VALUE_PREFIX) ? t.substring(CommonStrings.CUSTOM_VALUE_PREFIX.length())
				: null;
	}

	@Override
	protected void assignText(String newText)
	{
		// an empty custom value selects nothing custom: the listed value is kept
		if (newText.equals(CommonStrings.CUSTOM_VALUE_PREFIX))
			return;
		super.assignText(newText);
	}

	/**
	 * @return index 0: the custom value (null when none)
	 */
	@Override
	public Object getExtraValue(int index)
	{
		return index == 0 ? getCustomValue() : null;
	}

	@Override
	public String getUI_Text()
	{
		String custom = getCustomValue();
		return custom != null ? custom : super.getUI_Text();
	}

	@Override
	protected String checkValue()
	{
		if (getCustomValue() != null)
			return customValueSupported ? null : "Custom values are not supported by " + getItemName(); //$NON-NLS-1$
		return super.checkValue();
	}
}
