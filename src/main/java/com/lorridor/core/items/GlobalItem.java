package com.lorridor.core.items;

/**
 * A project-wide setting shown in a component; it cannot be edited there.
 */
public class GlobalItem extends InspItem
{
	@Override
	public boolean isReadOnly()
	{
		return true;
	}
}
