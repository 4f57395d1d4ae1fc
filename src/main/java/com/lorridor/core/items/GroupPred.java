package com.lorridor.core.items;

import com.lorridor.core.CPU;
import com.lorridor.core.PEinterface.IPEProject;

import java.util.Collection;
import java.util.Collections;

import org.jdom.Element;

/**
 * Base of the groups of items: holds whether the group is shown expanded.
 */
public class GroupPred extends InspItem
{
	/** {@link #getExpandedAdv()}: the group follows its expanded flag. */
	public static final int EXPAND_NORMAL = 0;
	/** {@link #getExpandedAdv()}: the group cannot be expanded. */
	public static final int EXPAND_NEVER = 3;

	private boolean expanded;
	private int expandedAdv = EXPAND_NORMAL;

	@Override
	protected void load(Element e)
	{
		expanded = bool(e, "expanded", false); //$NON-NLS-1$
		expandedAdv = Integer.parseInt(e.getAttributeValue("expandedAdv", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setBool(e, "expanded", expanded, false); //$NON-NLS-1$
		if (expandedAdv != EXPAND_NORMAL)
			e.setAttribute("expandedAdv", String.valueOf(expandedAdv)); //$NON-NLS-1$
	}

	/**
	 * Whether the group's items apply; a conditional group hides its children and disables them
	 * while its condition is not met.
	 */
	protected boolean isConditionMet()
	{
		return true;
	}

	@Override
	public Collection<InspItem> getChildren()
	{
		return isConditionMet() ? super.getChildren() : Collections.<InspItem> emptyList();
	}

	@Override
	protected boolean isChildEnabled(InspItem child)
	{
		return isItemEnabled() && isConditionMet();
	}

	/**
	 * @return the active CPU of the project of the group's owner, null when there is none
	 */
	protected CPU getActiveCpu()
	{
		IPEProject project = getProject();
		return project != null ? project.getActiveCpu() : null;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 * Stores the expanded state (the view keeps it; no change event).
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/**
	 * @return {@link #EXPAND_NEVER} when the group cannot be expanded, otherwise
	 *         {@link #EXPAND_NORMAL}
	 */
	public int getExpandedAdv()
	{
		return expandedAdv;
	}
}
