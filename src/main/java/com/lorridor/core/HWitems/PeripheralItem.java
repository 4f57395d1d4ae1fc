package com.lorridor.core.HWitems;

import com.lorridor.core.items.EnumPred;

import org.jdom.Element;

/**
 * The peripheral a component uses, chosen from the CPU's peripherals. When sharing is allowed, the
 * item may be shared among the project's configurations.
 */
public class PeripheralItem extends EnumPred
{
	private boolean sharingAllowed;
	private boolean sharingMode;

	@Override
	protected void load(Element e)
	{
		sharingAllowed = bool(e, "sharingAllowed", false); //$NON-NLS-1$
		sharingMode = sharingAllowed && bool(e, "shared", false); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setBool(e, "sharingAllowed", sharingAllowed, false); //$NON-NLS-1$
		setBool(e, "shared", sharingMode, false); //$NON-NLS-1$
	}

	/**
	 * @return true when the item may be shared among configurations
	 */
	public boolean isSharingAllowed()
	{
		return sharingAllowed;
	}

	/**
	 * @return true when the item is shared now
	 */
	public boolean isSharingMode()
	{
		return sharingMode;
	}

	/**
	 * Shares the item or stops sharing it; refused while sharing is not allowed.
	 */
	public void setSharingMode(boolean shared)
	{
		if (shared && !sharingAllowed)
			return;
		if (sharingMode != shared) {
			sharingMode = shared;
			changed();
		}
	}
}
