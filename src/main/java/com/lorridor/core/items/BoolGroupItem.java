package com.lorridor.core.items;

/**
 * A yes/no value whose children follow it: they are enabled only while the group is yes (index 0,
 * shown expanded) and disabled while it is no (shown collapsed).
 */
public class BoolGroupItem extends BoolItem
{
	@Override
	protected boolean isChildEnabled(InspItem child)
	{
		return isItemEnabled() && getIndex() == 0;
	}
}
