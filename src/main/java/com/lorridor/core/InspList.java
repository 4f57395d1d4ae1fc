package com.lorridor.core;

import com.lorridor.core.items.InspItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

/**
 * The items of one inspector tab of an owner (a component). It is loaded from and saved to a
 * {@code <list id=".." name="..">} element of the PE project file.
 * 
 * <h3>Item XML format</h3>
 * Each child element of the list is one item, named after the simple name of the item class
 * ({@code com.lorridor.core.items.*}, or {@code com.lorridor.core.HWitems.*} for
 * {@code PeripheralItem}, {@code SharedItem}, {@code CpuVariantItem}). Nested item elements are the
 * item's children. Boolean attributes take {@code yes/no} or {@code true/false}.
 * <p>
 * Attributes of every item:
 * <ul>
 * <li>{@code symbol} (unique id, required), {@code name} (label; default the symbol),
 * {@code hint} (HTML), {@code details} (text of the Details
 * column)</li>
 * <li>{@code value} (model text of the value), {@code default} (default text; default is
 * {@code value})</li>
 * <li>{@code level} view level 0 basic, 1 advanced, 2 expert, 3 hidden/debug (default 0)</li>
 * <li>{@code visible}, {@code enabled} (default yes), {@code readOnly},
 * {@code readOnlyBeforeReqValue}, {@code bold}, {@code identicalForShared} (default yes)</li>
 * <li>{@code auto}: the automatically computed value; then {@code value="Automatic"} selects
 * it</li>
 * <li>{@code editor}: id of a custom graphical editor; {@code displayIn}: a
 * {@code Types.DisplayItemIn} name</li>
 * <li>child {@code <recommended text=".."/>}: recommended values</li>
 * <li>child {@code <autoTest mode="NONE|DEFAULT|ALL_VALUES|SELECTED_VALUES" info=".." status="0"
 * tooltip=".."/>}: AutoTest data (status is an IStatus severity)</li>
 * </ul>
 * Attributes and children of the item classes:
 * <ul>
 * <li>{@code IntegerItem}: {@code min}, {@code max} (decimal, or 0x/0b prefixed; a max below the
 * min means no upper bound), {@code acceptOutside} (out-of-range values are no error),
 * {@code radix} (BIN, OCT, DEC, HEX; default DEC), {@code radixes} (enabled radixes, comma list;
 * default all); {@code value} is written in the item's radix (hex {@code 0x1F}, binary
 * {@code 0b101}, octal {@code 017}).</li>
 * <li>{@code AddrItem}: as IntegerItem plus {@code area} (memory area of the address) and
 * {@code areas} (allowed areas, comma list; absent = any).</li>
 * <li>{@code RealItem}: {@code min}, {@code max} (max below min = no upper bound).</li>
 * <li>{@code StringPred}: {@code minLength}, {@code maxLength} (max below min = no limit).
 * {@code CustomItem} (give it an {@code editor}), {@code GlobalItem}, {@code SharedItem}
 * (read-only) have no own attributes.</li>
 * <li>{@code StringListItem}: child elements {@code <line>text</line>}, one per line.</li>
 * <li>{@code EnumPred}, {@code EnumItem}, {@code VariantItem}, {@code BoolItem},
 * {@code BoolGroupItem}, {@code MethodItem}, {@code PeripheralItem}, {@code CpuVariantItem}: child
 * elements {@code <value text=".." ui=".." description=".." status="ok|warning|error|unavailable"
 * error=".."/>} (the allowed values; ui defaults to text; a value with status error or unavailable
 * cannot be selected, error is the reason). BoolItem/BoolGroupItem default to the values yes/no;
 * the first value means yes. The children of a BoolGroupItem are enabled only while it is yes.
 * {@code EnumItem}: {@code customValues="yes"} allows {@code value="CustomValue:text"}.
 * {@code MethodItem}: {@code userName} (user method name). {@code PeripheralItem}:
 * {@code sharingAllowed}, {@code shared}.</li>
 * <li>{@code InheritedLinkItem}: {@code type} (component type it may link to; absent = any); its
 * values are the names of the other components of the project.</li>
 * <li>{@code CompilerSelectionItem}: child elements {@code <compiler name=".."/>}.</li>
 * <li>{@code ListItem}: {@code min}, {@code max} (entry count; max below min = no limit),
 * {@code reorder} (entries may be removed/moved), child {@code <template>} holding one item
 * element that each entry is created from; the entries are the nested item elements and
 * {@code value} is their count. Entry symbols get the suffix {@code _<index>}.</li>
 * <li>{@code GroupItem}, {@code GroupPred}, {@code InPEinvisibleGroupPred}, {@code IncludeItem}:
 * {@code expanded}, {@code expandedAdv} (3 = the group cannot be expanded).
 * {@code CpuCondGroupItem}: {@code cpuFamily} (comma list; children only for these CPU families);
 * {@code PEverCondGroupItem}: {@code minVersion};
 * {@code CpuPeripheralFeatureCondGroupItem}: {@code feature} (symbol of an enabled item of the
 * active CPU).</li>
 * <li>{@code ImportPropFromCpu}: {@code symbols} (comma list of active CPU item symbols),
 * {@code forcedLevel} (view level 0..2 forced on them).</li>
 * <li>{@code FileItem}, {@code DirectoryItem}: {@code required} (empty path is an error);
 * {@code BtmpFileItem} value a {@code .bmp} path; {@code DateItem} value {@code yyyy-MM-dd};
 * {@code TimeItem} value {@code HH:mm:ss}.</li>
 * <li>{@code RunXtrnDllItem}: {@code library}, {@code function} (entry point; the runner provides
 * {@code Evaluate}: an integer expression over the params, e.g. {@code value="(poly ^ 0xFFFF) & 0xFF"}),
 * child elements {@code <param name=".." value=".."/>}; {@code value} is the text the library runs
 * on.</li>
 * <li>{@code TimingItem}: see its own javadoc.</li>
 * </ul>
 * Example:
 * 
 * <pre>
 * &lt;list id="Properties" name="Properties"&gt;
 *   &lt;IntegerItem symbol="Baud" name="Baud rate" value="9600" min="300" max="115200" radixes="DEC,HEX"/&gt;
 *   &lt;BoolGroupItem symbol="Irq" name="Interrupts" value="yes"&gt;
 *     &lt;EnumItem symbol="Prio" name="Priority" value="low" customValues="yes"&gt;
 *       &lt;value text="low"/&gt;&lt;value text="high"/&gt;
 *     &lt;/EnumItem&gt;
 *   &lt;/BoolGroupItem&gt;
 *   &lt;ListItem symbol="Pins" name="Pins" value="1" min="1" max="4" reorder="yes"&gt;
 *     &lt;template&gt;&lt;StringPred symbol="Pin" name="Pin" value="PTA0"/&gt;&lt;/template&gt;
 *     &lt;StringPred symbol="Pin" name="Pin" value="PTA0"/&gt;
 *   &lt;/ListItem&gt;
 * &lt;/list&gt;
 * </pre>
 */
public class InspList
{
	/**
	 * Selects items for {@link InspList#getChildrenFlat(ItemFilter, boolean)}.
	 */
	public interface ItemFilter
	{
		/**
		 * @return true when the item is to be listed
		 */
		boolean accept(InspItem item);
	}

	/**
	 * Accepts the enabled items in error at every view level (debug level 3 included).
	 */
	public static class FilterErrorItemsDebug implements ItemFilter
	{
		@Override
		public boolean accept(InspItem item)
		{
			return item.getStatus() != InspItem.STATUS_OK;
		}
	}

	private final Object owner;
	private final String id;
	private final String name;
	private final ArrayList<InspItem> items = new ArrayList<InspItem>();

	/**
	 * @param owner the owner of the items (a Comp for component properties)
	 * @param id the id of the list (the tab)
	 * @param name the name of the tab
	 */
	public InspList(Object owner, String id, String name)
	{
		this.owner = owner;
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Object getOwner()
	{
		return owner;
	}

	/**
	 * Appends a top level item.
	 */
	private void add(InspItem item)
	{
		item.setList(this);
		items.add(item);
	}

	/**
	 * @return the top level items
	 */
	public InspItem[] getChildren()
	{
		return items.toArray(new InspItem[items.size()]);
	}

	/**
	 * @return the item with the symbol anywhere in the list, or null
	 */
	public InspItem findBySymbol(String symbol)
	{
		for (InspItem item : items) {
			InspItem found = item.findBySymbol(symbol);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The items accepted by the filter, in tree order.
	 * 
	 * @param filter selects the items
	 * @param recursive whether the children of the items are searched too
	 */
	public List<InspItem> getChildrenFlat(ItemFilter filter, boolean recursive)
	{
		List<InspItem> result = new ArrayList<InspItem>();
		collect(items, filter, recursive, result);
		return result;
	}

	private static void collect(Collection<InspItem> from, ItemFilter filter, boolean recursive, List<InspItem> result)
	{
		for (InspItem item : from) {
			if (filter.accept(item))
				result.add(item);
			if (recursive && item.getChildren() != null)
				collect(item.getChildren(), filter, true, result);
		}
	}

	/**
	 * The top level items that are in error or hold an item in error, leaving out items that are
	 * disabled, invisible or at the hidden view level 3.
	 */
	public List<InspItem> getErrorChildren()
	{
		List<InspItem> result = new ArrayList<InspItem>();
		for (InspItem item : items) {
			if (hasShownError(item))
				result.add(item);
		}
		return result;
	}

	private static boolean hasShownError(InspItem item)
	{
		if (!item.isVisible() || item.getUI_ViewLevel() >= 3 || !item.isItemEnabled())
			return false;
		if (item.getStatus() != InspItem.STATUS_OK)
			return true;
		if (item.getChildren() != null) {
			for (InspItem child : item.getChildren()) {
				if (hasShownError(child))
					return true;
			}
		}
		return false;
	}

	/**
	 * Creates the items from the child elements of a {@code <list>} element (format above).
	 */
	public void load(Element listElement)
	{
		items.clear();
		for (Object o : listElement.getChildren()) {
			InspItem item = InspItem.create((Element) o);
			if (item != null)
				add(item);
		}
	}

	/**
	 * Writes the items as child elements of a fresh {@code <list>} element.
	 */
	public void save(Element listElement)
	{
		for (InspItem item : items)
			listElement.addContent(item.toElement());
	}

	@Override
	public String toString()
	{
		return "InspList[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
