package com.lorridor.core.items;

import org.jdom.Element;

/**
 * A list of entries. Its text is the entry count; setting a valid count creates entries from the
 * template item (at the end) or removes the last ones. The count must lie between the minimum and
 * the maximum (a maximum below the minimum means no upper limit). The symbols of an entry's items
 * get the suffix {@code _<index>}, kept in order when entries are removed or moved.
 */
public class ListItem extends InspItem
{
	/** {@link #removeEntry(int)}: the index is not an entry. */
	public static final int REMOVE_BAD_INDEX = 1;
	/** {@link #removeEntry(int)}: the list holds its minimum count already. */
	public static final int REMOVE_AT_MINIMUM = 2;
	/** {@link #removeEntry(int)}: the list does not allow its entries to be removed. */
	public static final int REMOVE_NOT_ALLOWED = 3;

	private int minItems = 0;
	private int maxItems = -1;
	private boolean reorderingEnabled = false;
	/** The item element each entry is created from. */
	private Element template;

	@Override
	protected void load(Element e)
	{
		minItems = Integer.parseInt(e.getAttributeValue("min", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		maxItems = Integer.parseInt(e.getAttributeValue("max", "-1")); //$NON-NLS-1$ //$NON-NLS-2$
		reorderingEnabled = bool(e, "reorder", false); //$NON-NLS-1$
		Element t = e.getChild("template"); //$NON-NLS-1$
		if (t != null && !t.getChildren().isEmpty())
			template = (Element) ((Element) t.getChildren().get(0)).clone();
		super.load(e);
		if (e.getAttributeValue("value") == null) //$NON-NLS-1$
			resize(Math.max(children.size(), minItems));
		renumber();
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("min", String.valueOf(minItems)); //$NON-NLS-1$
		e.setAttribute("max", String.valueOf(maxItems)); //$NON-NLS-1$
		setBool(e, "reorder", reorderingEnabled, false); //$NON-NLS-1$
		if (template != null)
			e.addContent(0, new Element("template").addContent((Element) template.clone())); //$NON-NLS-1$
	}

	/**
	 * A valid count within the bounds resizes the list; any other text is kept and reported as an
	 * error by {@link #checkValue()}.
	 */
	@Override
	protected void assignText(String newText)
	{
		text = newText.trim();
		Integer count = parseCount(text);
		if (count != null && isCountInRange(count))
			resize(count);
	}

	@Override
	protected String checkValue()
	{
		Integer count = parseCount(text);
		if (count == null)
			return "Invalid number of items: " + text; //$NON-NLS-1$
		if (!isCountInRange(count)) {
			if (maxItems < minItems)
				return "Number of items must be at least " + minItems; //$NON-NLS-1$
			return "Number of items must be from " + minItems + " to " + maxItems; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (count != children.size())
			return "The list has no template to create its items from"; //$NON-NLS-1$
		return null;
	}

	private static Integer parseCount(String s)
	{
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	private boolean isCountInRange(int count)
	{
		return count >= minItems && (maxItems < minItems || count <= maxItems);
	}

	private void resize(int count)
	{
		if (template != null) {
			while (children.size() < count)
				addChild(InspItem.create(template));
		}
		while (children.size() > count && children.size() > 0)
			children.remove(children.size() - 1);
		text = String.valueOf(children.size());
		renumber();
	}

	/**
	 * Gives each entry's items the symbol suffix of the entry index.
	 */
	private void renumber()
	{
		for (int i = 0; i < children.size(); i++)
			renumber(children.get(i), "_" + i); //$NON-NLS-1$
	}

	private static void renumber(InspItem item, String suffix)
	{
		if (item.baseSymbol == null)
			item.baseSymbol = item.symbol;
		item.symbol = item.baseSymbol + suffix;
		for (InspItem child : item.children)
			renumber(child, suffix);
	}

	public int getMinItems()
	{
		return minItems;
	}

	/**
	 * @return the maximum count; below the minimum it means no upper limit
	 */
	public int getMaxItems()
	{
		return maxItems;
	}

	/**
	 * @return true when entries may be removed and moved one by one
	 */
	public boolean isItemsReorderingEnabled()
	{
		return reorderingEnabled;
	}

	/**
	 * Removes one entry.
	 * 
	 * @return 0 when removed, otherwise {@link #REMOVE_BAD_INDEX}, {@link #REMOVE_AT_MINIMUM} or
	 *         {@link #REMOVE_NOT_ALLOWED}
	 */
	public int removeEntry(int index)
	{
		if (!reorderingEnabled)
			return REMOVE_NOT_ALLOWED;
		if (index < 0 || index >= children.size())
			return REMOVE_BAD_INDEX;
		if (children.size() <= minItems)
			return REMOVE_AT_MINIMUM;
		children.remove(index);
		text = String.valueOf(children.size());
		renumber();
		changed();
		return 0;
	}

	/**
	 * Moves an entry to another position; indexes outside the list are ignored.
	 */
	public void moveEntry(int from, int to)
	{
		if (!reorderingEnabled || from == to || from < 0 || to < 0 || from >= children.size() || to >= children.size())
			return;
		children.add(to, children.remove(from));
		renumber();
		changed();
	}
}
