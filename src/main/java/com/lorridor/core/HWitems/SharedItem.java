package com.lorridor.core.HWitems;

import com.lorridor.core.items.InspItem;

/**
 * A hardware setting shared with other components; it is edited where it is owned, not here.
 */
public class SharedItem extends InspItem
{
	@Override
	public boolean isReadOnly()
	{
		return true;
	}
}
