package com.lorridor.core.items;

import com.lorridor.core.CPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

/**
 * Shows items of the project's active CPU inside a component: the CPU items with the given
 * symbols, optionally at a forced view level.
 */
public class ImportPropFromCpu extends GroupItem
{
	/** {@link #getForcedItemVisibility()}: no view level is forced. */
	public static final int NOT_FORCED = 3;

	private List<String> symbols;
	private int forcedLevel = NOT_FORCED;

	@Override
	protected void load(Element e)
	{
		symbols = Arrays.asList(e.getAttributeValue("symbols", "").split("\\s*,\\s*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		forcedLevel = Integer.parseInt(e.getAttributeValue("forcedLevel", String.valueOf(NOT_FORCED))); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("symbols", String.join(",", symbols)); //$NON-NLS-1$ //$NON-NLS-2$
		if (forcedLevel != NOT_FORCED)
			e.setAttribute("forcedLevel", String.valueOf(forcedLevel)); //$NON-NLS-1$
	}

	/**
	 * @return the imported CPU items that exist, null when the project has no active CPU
	 */
	public Collection<InspItem> getImportedChildren()
	{
		CPU cpu = getActiveCpu();
		if (cpu == null)
			return null;
		List<InspItem> result = new ArrayList<InspItem>();
		for (String symbol : symbols) {
			InspItem item = cpu.findBySymbol(symbol);
			if (item != null)
				result.add(item);
		}
		return result;
	}

	/**
	 * @return the forced view level 0..2, or {@link #NOT_FORCED}
	 */
	public int getForcedItemVisibility()
	{
		return forcedLevel;
	}

	/**
	 * @return the view level the inspector shows the imported items at (the forced level)
	 */
	public int getUI_ForcedItemVisibility()
	{
		return forcedLevel;
	}
}
