package com.lorridor.core.items;

import com.lorridor.core.CPU;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * A group whose items apply only to some CPU families: its condition is met when the family of
 * the project's active CPU is one of them.
 */
public class CpuCondGroupItem extends GroupPred
{
	private List<String> cpuFamilies;

	@Override
	protected void load(Element e)
	{
		cpuFamilies = Arrays.asList(e.getAttributeValue("cpuFamily", "").split("\\s*,\\s*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("cpuFamily", String.join(",", cpuFamilies)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean isConditionMet()
	{
		CPU cpu = getActiveCpu();
		return cpu != null && cpuFamilies.contains(cpu.getCpuFamily());
	}
}
