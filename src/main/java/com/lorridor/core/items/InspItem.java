package com.lorridor.core.items;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.items.IPEAutoTestItemData;
import com.lorridor.core.defs.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.jdom.Element;

/**
 * Base class of all inspector property items. An item has a symbol, a name, an HTML hint, a value
 * kept as model text, an optional default and automatic value, a view level, visibility and
 * enabled/read-only states, child items and the {@link InspList} it belongs to. Subclasses add
 * their own value rules by overriding {@link #checkValue()} (error message of the current value)
 * and the text conversion methods.
 * <p>
 * Every change of value or state calls {@link #changed()}, which hands the change on to the owning
 * component. The XML form of an item is described in {@link InspList}.
 */
public class InspItem implements IAdaptable
{
	/** Value status: the value is fine. */
	public static final int STATUS_OK = 0;
	/** Value status: the value is in error, {@link #getErrorText()} says why. */
	public static final int STATUS_ERROR = 1;

	protected String symbol;
	/** Symbol of the template item this item was created from (list entries), null otherwise. */
	String baseSymbol;
	protected String name;
	protected String hint;
	protected String text = ""; //$NON-NLS-1$
	protected String defaultText;
	protected String extraText;
	protected String editorId;
	protected byte viewLevel = 0;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected boolean readOnly = false;
	protected boolean readOnlyBeforeReqValue = false;
	protected boolean boldName = false;
	protected boolean identicalSettingForSharedDrivers = true;
	/** Text of the automatically computed value; null when the item has none. */
	protected String automaticValue;
	protected boolean automaticValueAssigned = false;
	protected Types.DisplayItemIn displayIn;
	protected List<String> recommendedValues;
	protected AutoTestItemData autoTestData;

	private InspList list;
	private InspItem parent;
	protected final ArrayList<InspItem> children = new ArrayList<InspItem>(0);

	/**
	 * Creates an empty item; {@link #load(Element)} fills it.
	 */
	public InspItem()
	{
	}

	/**
	 * Creates the item described by an element of the item XML format, with its children.
	 * 
	 * @param element the item element; its name is the simple class name of the item
	 * @return the new item, or null when the element does not name an item class
	 */
	public static InspItem create(Element element)
	{
		Class<?> cls = findItemClass(element.getName());
		if (cls == null)
			return null;
		try {
			InspItem item = (InspItem) cls.getConstructor().newInstance();
			item.load(element);
			return item;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create item " + element.getName(), e); //$NON-NLS-1$
		}
	}

	private static Class<?> findItemClass(String name)
	{
		if (name.isEmpty() || !Character.isUpperCase(name.charAt(0)))
			return null;
		for (String pkg : new String[] { "com.lorridor.core.items.", "com.lorridor.core.HWitems." }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Class<?> cls = Class.forName(pkg + name);
				if (InspItem.class.isAssignableFrom(cls))
					return cls;
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return null;
	}

	/**
	 * Reads the item from its XML element (see {@link InspList}). Subclasses read their own
	 * attributes after calling this.
	 */
	protected void load(Element e)
	{
		symbol = e.getAttributeValue("symbol"); //$NON-NLS-1$
		name = e.getAttributeValue("name", symbol); //$NON-NLS-1$
		hint = e.getAttributeValue("hint"); //$NON-NLS-1$
		extraText = e.getAttributeValue("details"); //$NON-NLS-1$
		editorId = e.getAttributeValue("editor"); //$NON-NLS-1$
		viewLevel = Byte.parseByte(e.getAttributeValue("level", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		visible = bool(e, "visible", true); //$NON-NLS-1$
		enabled = bool(e, "enabled", true); //$NON-NLS-1$
		readOnly = bool(e, "readOnly", false); //$NON-NLS-1$
		readOnlyBeforeReqValue = bool(e, "readOnlyBeforeReqValue", false); //$NON-NLS-1$
		boldName = bool(e, "bold", false); //$NON-NLS-1$
		identicalSettingForSharedDrivers = bool(e, "identicalForShared", true); //$NON-NLS-1$
		automaticValue = e.getAttributeValue("auto"); //$NON-NLS-1$
		String display = e.getAttributeValue("displayIn"); //$NON-NLS-1$
		displayIn = display == null ? null : Types.DisplayItemIn.valueOf(display);
		List<?> recommended = e.getChildren("recommended"); //$NON-NLS-1$
		if (!recommended.isEmpty()) {
			recommendedValues = new ArrayList<String>();
			for (Object o : recommended)
				recommendedValues.add(((Element) o).getAttributeValue("text")); //$NON-NLS-1$
		}
		Element autoTest = e.getChild("autoTest"); //$NON-NLS-1$
		autoTestData = autoTest == null ? null : new AutoTestItemData(autoTest);
		for (Object o : e.getChildren()) {
			InspItem child = create((Element) o);
			if (child != null)
				addChild(child);
		}
		String value = e.getAttributeValue("value"); //$NON-NLS-1$
		loadValue(e, value);
		defaultText = e.getAttributeValue("default", value); //$NON-NLS-1$
	}

	/**
	 * Reads the value of the item from its element; by default the "value" attribute as model text.
	 */
	protected void loadValue(Element e, String value)
	{
		if (value != null)
			setText(value);
	}

	/**
	 * Writes the item into its (empty) XML element. Subclasses write their own attributes after
	 * calling this.
	 */
	protected void save(Element e)
	{
		e.setAttribute("symbol", baseSymbol != null ? baseSymbol : symbol); //$NON-NLS-1$
		if (name != null && !name.equals(symbol))
			e.setAttribute("name", name); //$NON-NLS-1$
		setAttr(e, "hint", hint); //$NON-NLS-1$
		setAttr(e, "details", extraText); //$NON-NLS-1$
		setAttr(e, "editor", editorId); //$NON-NLS-1$
		if (viewLevel != 0)
			e.setAttribute("level", String.valueOf(viewLevel)); //$NON-NLS-1$
		setBool(e, "visible", visible, true); //$NON-NLS-1$
		setBool(e, "enabled", enabled, true); //$NON-NLS-1$
		setBool(e, "readOnly", readOnly, false); //$NON-NLS-1$
		setBool(e, "readOnlyBeforeReqValue", readOnlyBeforeReqValue, false); //$NON-NLS-1$
		setBool(e, "bold", boldName, false); //$NON-NLS-1$
		setBool(e, "identicalForShared", identicalSettingForSharedDrivers, true); //$NON-NLS-1$
		setAttr(e, "auto", automaticValue); //$NON-NLS-1$
		if (displayIn != null)
			e.setAttribute("displayIn", displayIn.name()); //$NON-NLS-1$
		saveValue(e);
		setAttr(e, "default", defaultText); //$NON-NLS-1$
		if (recommendedValues != null) {
			for (String value : recommendedValues)
				e.addContent(new Element("recommended").setAttribute("text", value)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (autoTestData != null)
			e.addContent(autoTestData.toElement());
		for (InspItem child : children)
			e.addContent(child.toElement());
	}

	/**
	 * Writes the value of the item; by default the model text as the "value" attribute.
	 */
	protected void saveValue(Element e)
	{
		setAttr(e, "value", automaticValueAssigned ? CommonStrings.AUTOMATIC_ITEM_VALUE : text); //$NON-NLS-1$
	}

	/**
	 * @return a new element holding this item in the item XML format
	 */
	public Element toElement()
	{
		Element e = new Element(getClass().getSimpleName());
		save(e);
		return e;
	}

	protected static boolean bool(Element e, String attr, boolean def)
	{
		String v = e.getAttributeValue(attr);
		if (v == null)
			return def;
		return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void setBool(Element e, String attr, boolean value, boolean def)
	{
		if (value != def)
			e.setAttribute(attr, String.valueOf(value));
	}

	static void setAttr(Element e, String attr, String value)
	{
		if (value != null)
			e.setAttribute(attr, value);
	}

	/**
	 * Tells the owner about a change of the item's value or state: the component of the list
	 * passes it on to its listeners and marks its project dirty.
	 */
	protected void changed()
	{
		InspList l = getList();
		if (l != null && l.getOwner() instanceof Comp)
			((Comp) l.getOwner()).itemChanged(this);
	}

	/**
	 * @return the project of the component owning the item, null when there is none
	 */
	protected IPEProject getProject()
	{
		InspList l = getList();
		return l != null && l.getOwner() instanceof Comp ? ((Comp) l.getOwner()).getProject() : null;
	}

	/**
	 * Adapts the item to the Eclipse project of its component's project ({@link IProject}); null
	 * otherwise.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		IPEProject project = getProject();
		if (adapter == IProject.class && project != null && project.getProjectFile() != null)
			return adapter.cast(project.getProjectFile().getProject());
		return null;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public String getItemName()
	{
		return name;
	}

	public String getItemHint()
	{
		return hint;
	}

	/**
	 * @return the model text of the value
	 */
	public String getText()
	{
		if (automaticValueAssigned && automaticValue != null)
			return automaticValue;
		return text;
	}

	/**
	 * Sets the value from its model text. {@link CommonStrings#AUTOMATIC_ITEM_VALUE} switches the
	 * item to its automatic value when it has one.
	 */
	public void setText(String newText)
	{
		if (newText == null)
			newText = ""; //$NON-NLS-1$
		boolean wasAuto = automaticValueAssigned;
		String old = getText();
		if (CommonStrings.AUTOMATIC_ITEM_VALUE.equals(newText) && isAutomaticValueAssignable()) {
			automaticValueAssigned = true;
		} else {
			automaticValueAssigned = false;
			assignText(newText);
		}
		if (wasAuto != automaticValueAssigned || !old.equals(getText()))
			changed();
	}

	/**
	 * Stores a new model text without notifying; subclasses convert it to their value here.
	 */
	protected void assignText(String newText)
	{
		text = newText;
	}

	/**
	 * @return the value as shown in the Values column
	 */
	public String getUI_Text()
	{
		return getText();
	}

	/**
	 * @return the text of the Details column, null when none
	 */
	public String getExtraText()
	{
		return extraText;
	}

	/**
	 * Type specific extra value (see the subclasses); null when the item has none.
	 */
	public Object getExtraValue(int index)
	{
		return null;
	}

	/**
	 * Sets the type specific extra value. Here a String is taken as the model text.
	 * 
	 * @return the value set, or null when the value was refused
	 */
	public Object setExtraValue(Object value)
	{
		if (!(value instanceof String))
			return null;
		setText((String) value);
		return getText();
	}

	public InspList getList()
	{
		if (list == null && parent != null)
			return parent.getList();
		return list;
	}

	/**
	 * Sets the list of a top level item (done by {@link InspList}).
	 */
	public void setList(InspList list)
	{
		this.list = list;
	}

	/**
	 * Appends a child item.
	 */
	void addChild(InspItem child)
	{
		child.parent = this;
		children.add(child);
	}

	public boolean hasChildren()
	{
		Collection<InspItem> c = getChildren();
		return c != null && !c.isEmpty();
	}

	/**
	 * @return the child items (never null here; subclasses may hide them)
	 */
	public Collection<InspItem> getChildren()
	{
		return children;
	}

	/**
	 * Item with the symbol in this item's subtree (this item included), or null.
	 */
	public InspItem findBySymbol(String sym)
	{
		if (sym == null)
			return null;
		if (sym.equals(symbol))
			return this;
		for (InspItem child : children) {
			InspItem found = child.findBySymbol(sym);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * @return {@link #STATUS_ERROR} when the value is in error, {@link #STATUS_OK} otherwise
	 */
	public int getStatus()
	{
		return getErrorText() == null ? STATUS_OK : STATUS_ERROR;
	}

	/**
	 * @return the message of the value error, null when the value is fine or the item disabled
	 */
	public String getErrorText()
	{
		if (!isItemEnabled())
			return null;
		return checkValue();
	}

	/**
	 * Checks the current value against the item's rules.
	 * 
	 * @return the error message, null when the value is fine
	 */
	protected String checkValue()
	{
		return null;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * @return the view level 0..3 (see {@link com.lorridor.core.ItemVisibility})
	 */
	public byte getUI_ViewLevel()
	{
		return viewLevel;
	}

	public Types.DisplayItemIn getUI_DisplayIn()
	{
		return displayIn;
	}

	public String getEditorId()
	{
		return editorId;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * An item is enabled when it is enabled itself and its parent lets its children be enabled.
	 */
	public boolean isItemEnabled()
	{
		return enabled && (parent == null || parent.isChildEnabled(this));
	}

	/**
	 * Whether a child of this item is enabled (by default: when this item is).
	 */
	protected boolean isChildEnabled(InspItem child)
	{
		return isItemEnabled();
	}

	public boolean isReadOnlyBeforeReqValue()
	{
		return readOnlyBeforeReqValue;
	}

	public boolean isBoldName()
	{
		return boldName;
	}

	public boolean isIdenticalSettingForSharedDrivers()
	{
		return identicalSettingForSharedDrivers;
	}

	public boolean isAutomaticValueAssigned()
	{
		return automaticValueAssigned && automaticValue != null;
	}

	/**
	 * @return true when the item has an automatic value it can be switched to
	 */
	public boolean isAutomaticValueAssignable()
	{
		return automaticValue != null;
	}

	public boolean needsPopupValues()
	{
		return false;
	}

	public boolean isTypeSpecDynamic()
	{
		return false;
	}

	public boolean isTypeSpecChangeable()
	{
		return false;
	}

	public boolean isRecommendedDropDownValuesSupported()
	{
		return recommendedValues != null;
	}

	public List<String> getRecommendedDropDownValues()
	{
		return recommendedValues;
	}

	/**
	 * @return the AutoTest data of the item, null when its XML has none
	 */
	public IPEAutoTestItemData getAutoTestItemData()
	{
		return autoTestData;
	}

	/**
	 * Sets the item back to its default value.
	 */
	public void restoreDefaultValue()
	{
		if (defaultText != null)
			setText(defaultText);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + symbol + "=" + getText() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * AutoTest data of an item as its XML gives it: element {@code <autoTest mode=".." info=".."
	 * status=".." tooltip=".."/>}.
	 */
	class AutoTestItemData implements IPEAutoTestItemData
	{
		private TItemTestMode mode;
		private final String info;
		private final int status;
		private final String tooltip;

		AutoTestItemData(Element e)
		{
			String m = e.getAttributeValue("mode"); //$NON-NLS-1$
			mode = m == null ? TItemTestMode.NONE : TItemTestMode.valueOf(m);
			info = e.getAttributeValue("info"); //$NON-NLS-1$
			status = Integer.parseInt(e.getAttributeValue("status", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			tooltip = e.getAttributeValue("tooltip", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Element toElement()
		{
			Element e = new Element("autoTest").setAttribute("mode", mode.name()); //$NON-NLS-1$ //$NON-NLS-2$
			setAttr(e, "info", info); //$NON-NLS-1$
			e.setAttribute("status", String.valueOf(status)); //$NON-NLS-1$
			e.setAttribute("tooltip", tooltip); //$NON-NLS-1$
			return e;
		}

		@Override
		public String getAutoTestInfo()
		{
			return info;
		}

		@Override
		public String getAutoTestToolTip()
		{
			return tooltip;
		}

		@Override
		public int getAutoTestStatus()
		{
			return status;
		}

		@Override
		public boolean setAutoTestMode(TItemTestMode newMode)
		{
			if (newMode == null)
				return false;
			if (mode != newMode) {
				mode = newMode;
				changed();
			}
			return true;
		}
	}
}
