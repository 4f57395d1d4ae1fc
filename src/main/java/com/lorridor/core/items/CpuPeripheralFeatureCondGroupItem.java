package com.lorridor.core.items;

import com.lorridor.core.CPU;

import org.jdom.Element;

/**
 * A group whose items apply only when the active CPU has a peripheral feature: an enabled item of
 * the CPU with the feature's symbol (a yes/no item must be yes).
 */
public class CpuPeripheralFeatureCondGroupItem extends GroupPred
{
	private String feature;

	@Override
	protected void load(Element e)
	{
		feature = e.getAttributeValue("feature"); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "feature", feature); //$NON-NLS-1$
	}

	@Override
	protected boolean isConditionMet()
	{
		CPU cpu = getActiveCpu();
		if (cpu == null || feature == null)
			return false;
		InspItem item = cpu.findBySymbol(feature);
		if (item == null || !item.isItemEnabled())
			return false;
		return !(item instanceof BoolItem) || ((BoolItem) item).getIndex() == 0;
	}
}
