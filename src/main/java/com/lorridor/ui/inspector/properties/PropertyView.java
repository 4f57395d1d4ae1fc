package com.lorridor.ui.inspector.properties;

import com.lorridor.core.Comp;
import com.lorridor.core.HWitems.CpuVariantItem;
import com.lorridor.core.HWitems.PeripheralItem;
import com.lorridor.core.ItemVisibility;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.items.IPEAutoTestItemData;
import com.lorridor.core.PEinterface.items.IPEInspectorItemWithDropDown;
import com.lorridor.core.defs.Types;
import com.lorridor.core.items.AddrItem;
import com.lorridor.core.items.BoolGroupItem;
import com.lorridor.core.items.CommonStrings;
import com.lorridor.core.items.EnumItem;
import com.lorridor.core.items.GroupPred;
import com.lorridor.core.items.InheritedLinkItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.IntegerItem;
import com.lorridor.core.items.ListItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.types.IInspectorDropDownValueAndStatus;
import com.lorridor.core.types.InspectorDropDownValueAndStatus;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorResources;
import com.lorridor.ui.inspector.InspectorStrings;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraint;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.utils.ErrorBeep;
import com.lorridor.utils.number.NumberFormatter;
import com.lorridor.utils.text.UtilsText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A {@link PropertyView} represents the mirror image of the real UI item
 * presented in the programs inspector.
 * The binding between this item and its real meaning is provided using {@link PropertyTransformer} methods.
 * 
 */

public class PropertyView implements IAdaptable, IPropertyView {

	private IPropertyView parent;
	private ArrayList<IPropertyView> children;
	InspItem realProperty; // reference to the real UI model item

	/**
	 * kind of PropertyView - normal edit field, group, button link etc
	 */
	private int propertyViewType = PROPERTY_UNKNOWN;
	private String[] allPossibleValues; // full list of possible values used in dropdown
	private boolean refreshChildrenFlag = false; // set when the model value changed, cleared in "getChildren"
	private boolean importedProperty = false;
	private PropertyConstraint[] propertyConstraints; // property constraints - various restrictions on values
														// submitting
	private Object oldValue; // The value of the property at the time it was last saved.
	private Object temporaryValue; // temporary value,
	// temporaryValue always in UI format
	private volatile boolean temporaryValueValid = false;
	private int temporaryValueIndex; // temporaryValue index in possibleValues
	private int temporaryVisibility = -1;
	private int options;
	private String valuePrefixRegex = null;
	/* Indicates whether the expand state of this PropertyView is taken from
	 * the attribute "expanded" (flag: expandedOverride is true), or follows
	 * the expand state of the real property (flag: expandedOverride is false).
	 * Once the user expands or collapses the group, that state is kept
	 * when the Inspector window is redrawn.
	 */
	private boolean expandedOverride = false;
	private boolean expanded = false;
	private Hashtable<String, String> errorValues = null;
	private Display fDisplay;
	private PropertyTransformer transformer = null;
	private int forcedViewLevel = -1;

	/**
	 * Constructs new {@link PropertyView}.
	 */
	public PropertyView(Display fDisplay, PropertyTransformer transformer) {
		// Capacity 0, since many properties have no children.
		children = new ArrayList<IPropertyView>(0);
		this.fDisplay = fDisplay;
		this.transformer = transformer;
	}

	public Object getAdapter(Class adapter) {
		if (adapter == InspItem.class) {
			return realProperty;
		} else {
			// Needs realProperty to be set; other adapter types are resolved by the model item.
			return realProperty.getAdapter(adapter);
		}
	}

	public void setAllPossibleValues(String[] values) {
		allPossibleValues = values;
	}

	public String[] getAllPossibleValues() {
		// Dynamic or changeable value lists are rebuilt on every call; otherwise the list is built
		// once and cached.
		if (allPossibleValues == null || realProperty.needsPopupValues() || realProperty.isTypeSpecDynamic()
				|| realProperty.isRecommendedDropDownValuesSupported() || realProperty.isTypeSpecChangeable()
				|| realProperty instanceof InheritedLinkItem) {
			PropertyTransformer.updateAllPossibleValues(this);
		}

		return allPossibleValues;
	}

	public Hashtable<String,String> getErrorValues() {
		return errorValues;
	}

	public void setErrorValues(Hashtable<String,String> errorValues) {
		this.errorValues = errorValues;
	}

	/**
	 * Gets the text displayed in inspector message.
	 * 
	 * @return the text displayed in inspector message.
	 */
	public String getInspectorMessage() {
		String text = realProperty.getExtraText();
		// An empty string instead of null, so callers can show the text directly.
		return (text == null ? new String() : text);
	}

	/**
	 * Gets the text displayed in Label column of inspector's cell.
	 * 
	 * @return the text displayed in Label column of inspector's cell.
	 */
	public String getLabel() {
		String text = realProperty.getItemName();
		// A user method name, when set, replaces the item name as the label.
		if (realProperty instanceof MethodItem) {
			MethodItem mthd = (MethodItem) realProperty;
			if (mthd.getUserMethodName() != null)
				text = mthd.getUserMethodName();
		}
		return (text == null ? new String() : text);
	}

	/**
	 * Gets the hint.
	 * 
	 * @return the hint.
	 */
	public String getHint() {
		String text = realProperty.getItemHint();
		return (text == null ? new String() : text);
	}

	public String getAutoTestInfo() {
		String text = null;
		IPEAutoTestItemData autoTestItemData = realProperty.getAutoTestItemData();
		if (autoTestItemData != null) {
			text = autoTestItemData.getAutoTestInfo();
		}
		return (text == null ? new String() : text);
	}

	public boolean setAutoTestMode(IPEAutoTestItemData.TItemTestMode newMode) {
		IPEAutoTestItemData autoTestItemData = realProperty.getAutoTestItemData();
		if (autoTestItemData != null) {
			return autoTestItemData.setAutoTestMode(newMode);
		}
		return false;
	}

	public String getAutoTestToolTip() {
		String text = null;
		IPEAutoTestItemData autoTestItemData = realProperty.getAutoTestItemData();
		if (autoTestItemData != null) {
			text = autoTestItemData.getAutoTestToolTip();
		}
		return (text == null ? new String() : text);
	}

	public int getAutoTestStatus() {
		int errors = 0;
		IPEAutoTestItemData autoTestItemData = realProperty.getAutoTestItemData();
		if (autoTestItemData != null) {
			errors = autoTestItemData.getAutoTestStatus();
		}
		return (errors);
	}

	/**
	 * Returns the property constraints for this property.
	 * 
	 * @return the property constraints for this property.
	 */
	public PropertyConstraint[] getPropertyConstraints() {
		return propertyConstraints;
	}

	/**
	 * Sets the property constraints on this property. This property restrict the allowed values of this property.
	 * 
	 * @param constraints
	 *            the constraints for the property.
	 */
	public void setConstraints(PropertyConstraint[] constraints) {
		this.propertyConstraints = constraints;
	}

	/**
	 * Set the property view type for this property.
	 * 
	 * @param propertyViewType
	 *            the property view type of this property.
	 */
	public void setPropertyViewType(int propertyViewType) {
		this.propertyViewType = propertyViewType;
	}

	/**
	 * Get the property view type of this property.
	 * 
	 * @return the property view type of this property.
	 */
	public int getPropertyViewType() {
		return propertyViewType;
	}

	/**
	 * Gets the UI value of property's value. The property's value shown in value column of inspector's cell.
	 * 
	 * @return the UI value of property's value.
	 */
	public Object getValue() {
		String text = realProperty.getUI_Text();
		String prefix = "";

		// view type 14: address
		if (propertyViewType == PROPERTY_ADDR) {
			prefix = ((AddrItem) realProperty).getArea();

			if (prefix != null && prefix.length() > 0) {
				prefix += ".";
			}
			if (prefix == null) {
				prefix = "";
			}
		}

		// The temporary value is returned as stored, with no area prefix added.
		if (temporaryValueValid) {
			return temporaryValue;
		}

		// view type 1: integer, 14: address
		if ((propertyViewType == PROPERTY_INT)
				|| (propertyViewType == PROPERTY_ADDR)) {
			if (text == null) {
				// An integer or address with no text shows as "0".
				text = "0";
			}

			// View type 14 also goes through this cast, so an address item must be an IntegerItem
			// as well as an AddrItem.
			IntegerItem intgItm = (IntegerItem) realProperty;
			if (intgItm.isAutomaticValueAssigned()) {
				return intgItm.getText();
			} else {
				return text;
			}
		} else if (propertyViewType == PROPERTY_REAL) {
			return prefix
					+ NumberFormatter.formatDoubleValue(text == null ? 0.0 : NumberFormatter.valueToDouble(text));
		} else {
			return (text == null ? new String() : prefix + text);
		}
	}

	/**
	 * Check if the temporary value is valid or not. If the value is valid use this value for display on inspector
	 * instead of value of this property from model.
	 * 
	 * @return the true if value is valid, otherwise return false.
	 */
	public boolean isTemporaryValueValid() {
		return temporaryValueValid;
	}

	/**
	 * Sets the new temporary value to the property. Value of this property will not changed in property model. If value
	 * and the temporary value is invalid the value from property model will be used.
	 * 
	 * @param value
	 *            the new temporary value.
	 */
	public void setTemporaryUIValue(Object value) {
		temporaryValue = value;

		if (value == null) {
			temporaryValueValid = false;
			return;
		}

		// view type 6: dropdown
		if (propertyViewType == PROPERTY_LIST) {
			// An Integer is taken as an index into the dropdown list; -1 clears the temporary
			// value, and an index outside the list keeps the Integer itself as the temporary
			// value.
			if (value instanceof Integer) {
				temporaryValueIndex = (Integer) value;
				if (temporaryValueIndex == -1) {
					temporaryValueValid = false;
					return;
				}

				// Needs allPossibleValues to be filled first; a null list throws here.
				if (temporaryValueIndex >= 0 && temporaryValueIndex < allPossibleValues.length)
					temporaryValue = this.allPossibleValues[temporaryValueIndex];
			} else {
				// Any other value is stored as given and its index is looked up by text.
				this.temporaryValue = value;
				this.temporaryValueIndex = UtilsText.indexOfString(this.allPossibleValues, value
						.toString());
			}
		}

		temporaryValueValid = true;
	}

	/**
	 * Sets the property value. This method is called by inspector's cell editor.
	 * 
	 * @param value
	 *            the property value in UI format.
	 * @return the true if model updated successfully, otherwise return false.
	 */
	public boolean setValue(Object value) {

		String prefixValue = "";
		boolean calledWithAutoValue = false;
		// Cleared first so the inspector shows the model value after an edit, whether or not the
		// write succeeds.
		temporaryValueValid = false; // Invalidates the temporary value. Model values will be shown.

		// A null value is written as an empty string.
		if (value == null) {
			value = new String();
		}

		Object newFormattedValue = value;

		if (propertyViewType == PROPERTY_INT
				|| propertyViewType == PROPERTY_ADDR) {
			if (valuePrefixRegex != null) {
				Pattern p = Pattern.compile(valuePrefixRegex);
				Matcher m = p.matcher(newFormattedValue.toString());

				// The regex must capture the prefix in group 1, or group(1) throws; the rest after
				// the match becomes the value. For a regex "^(\w+)\." and input "RAM.0x100", the
				// area is "RAM" and the value is "0x100".
				if (m.find()) {
					prefixValue = m.group(1);
					newFormattedValue = newFormattedValue.toString().substring(m.end());
				}
			}

			// Calling setValue with "Auto" arg means, that
			// user wants to use computed value.
			// Validation will be skipped
			if (CommonStrings.AUTOMATIC_ITEM_VALUE.equals(newFormattedValue)) {
				calledWithAutoValue = true;
			}
		}

		// Every constraint must accept the value, or nothing is written and the user hears a beep.
		if (!calledWithAutoValue) {
			if (!checkConstraints(newFormattedValue)) {
				ErrorBeep.beep();
				return false;
			}
		}

		// The model value changed.
		refreshChildrenFlag = true;

		// view type 13: external library, set in a separate thread
		if (propertyViewType == PROPERTY_RUN_EXTERNAL_LIB) {
			// These values are written on a new thread and this returns true at once, before the
			// model holds the value; listeners are notified from that thread once setText has
			// finished.
			final Object finalValue = newFormattedValue;
			Thread setValueThread = new Thread(new Runnable() {
				public void run() {
					realProperty.setText(finalValue.toString());
					notifySetValueListeners();
				}
			}, InspectorStrings.PropertyView_InspectorChangePropertyThreadName);
			setValueThread.start();
			return true;
		} else {
			switch (propertyViewType) {
			// Address falls through into the integer case with no break, so it stores the parsed
			// area prefix and then the value through setExtraValue like an integer.
			case PROPERTY_ADDR:
				((AddrItem) realProperty).setArea(prefixValue);
			case PROPERTY_INT:
				realProperty.setExtraValue(newFormattedValue.toString());
				notifySetValueListeners();
				break;
			default:
				realProperty.setText(newFormattedValue.toString());
				notifySetValueListeners();
				break;
			}

			// True only when the model text equals the submitted string exactly, so a model that
			// reformats or rejects the value reports false even after a write.
			if (realProperty.getText() != null && realProperty.getText().equals(newFormattedValue.toString())) {
				return true;
			} else
				return false;
		}
	}

	public Object getExtraValue(int type) {
		return realProperty.getExtraValue(type);
	}

	public Object setExtraValue(Object Value) {
		temporaryValueValid = false;
		Object result;

		result = realProperty.setExtraValue(Value);
		notifySetValueListeners();

		return result;
	}

	public boolean isAbleOverrideValue() {
		if (realProperty instanceof EnumItem) {
			EnumItem item = (EnumItem) realProperty;
			Object owner = realProperty.getList().getOwner();
			if (owner instanceof Comp) {
				Comp comp = (Comp) owner;
				if ((comp.isLightErrorsIgnored()) && (item.isCustomValueSupported())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public boolean checkConstraints(Object value) {
		if (this.propertyConstraints == null) {
			return true;
		}

		for (PropertyConstraint constr : propertyConstraints) {
			if (!constr.canSet(value, this.getCurentFormatMode())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * -1 for items that are not integers; constraints receive this as the format mode.
	 */
	public int getCurentFormatMode() {
		if (realProperty instanceof IntegerItem) {
			IntegerItem intProperty;
			intProperty = ((IntegerItem) realProperty);
			return intProperty.getRadix().ordinal();
		} else {
			return -1;
		}
	}

	public void nextFormatMode() {
		if (realProperty instanceof IntegerItem) {
			IntegerItem intProperty = (IntegerItem) realProperty;
			intProperty.setRadix(intProperty.getRadix().nextEnabled(
					intProperty.getEnabledRadixes()));
		}
	}

	public boolean isNextFormatModeEnabled() {
		if (realProperty instanceof IntegerItem) {
			IntegerItem intProperty;
			intProperty = (IntegerItem) realProperty;
			// Switching format is offered only when more than one radix is enabled.
			if (intProperty.getEnabledRadixList().length > 1)
				return true;
		}
		return false;
	}

	/**
	 * Get the radix image of property. Radix image is displayed in button in value column of property.
	 * 
	 * @return the radix image.
	 */
	public Image getFormatModeImage() {
		// Relies on the radix order: ordinal 0 binary, 1 octal, 2 decimal, 3 hexadecimal; -1 is
		// any non-integer item, which gets no image.
		switch (this.getCurentFormatMode()) {
		case FORMAT_MODE_BINARY:
			return InspectorResources.getSharedImage(InspectorResources.MODE_BINARY,
					"inspector");
		case FORMAT_MODE_OCTAL:
			return InspectorResources.getSharedImage(InspectorResources.MODE_OCTAL,
					"inspector");
		case FORMAT_MODE_DECIMAL:
			return InspectorResources.getSharedImage(InspectorResources.MODE_DECADIC,
					"inspector");
		case FORMAT_MODE_HEXADECIMAL:
			return InspectorResources.getSharedImage(InspectorResources.MODE_HEXADECIMAL,
					"inspector");
		case -1:
		default:
			return null;
		}
	}

	/**
	 * Get the index of value in all possible values of property. This method is applicable only for dropdown property.
	 * 
	 * @return the index of property value.
	 */
	public int getValueIndex() {
		// view type 6: dropdown, 15: editor caller
		Assert.isTrue(
				(propertyViewType == PROPERTY_LIST)
						|| (propertyViewType == PROPERTY_CUSTOM),
				InspectorStrings.PropertyView_InternalError_GetValueIndex);

		if (temporaryValueValid) {
			return temporaryValueIndex;
		}

		// CPU variants keep their own index, so no text lookup is needed.
		if (realProperty instanceof CpuVariantItem) {
			return ((CpuVariantItem) realProperty).getIndex();
		}

		String text = this.getValue().toString();
		if (realProperty instanceof IPEInspectorItemWithDropDown) {
			IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) realProperty;
			List<IInspectorDropDownValueAndStatus> dropDownValues = dropDown.getDropDownValuesWithStatus();

			assert text != null;

			// The model text is mapped to its dropdown display text before it is searched for in
			// the list.
			text = InspectorDropDownValueAndStatus.findTextUI(dropDownValues, text);
		}

		for (int i = 0; i < allPossibleValues.length; i++) {
			if (text.equals(allPossibleValues[i]))
				return i;
		}
		// The current value is not among the possible values.
		return -1;
	}

	/**
	 * Sets the index of value in all possible values of property. This method is applicable only for dropdown property.
	 * 
	 * @param Value
	 *            the index in all possible values.
	 * @return true if model was modified, else return false.
	 */
	public boolean setValueIndex(int Value) {
		temporaryValueValid = false; // Invalidates the temporary value. Model value will be shown.
		Assert.isTrue(
				(propertyViewType == PROPERTY_LIST)
						|| (propertyViewType == PROPERTY_CUSTOM),
				InspectorStrings.PropertyView_InternalError_GetValueIndex);

		if ((Value >= 0) && (Value < this.allPossibleValues.length)) {
			String textValue = this.allPossibleValues[Value];

			if (realProperty instanceof IPEInspectorItemWithDropDown) {
				IPEInspectorItemWithDropDown dropDown = (IPEInspectorItemWithDropDown) realProperty;
				List<IInspectorDropDownValueAndStatus> dropDownValues = dropDown.getDropDownValuesWithStatus();

				assert textValue != null;

				// The display text is mapped back to model text before it is written.
				textValue = InspectorDropDownValueAndStatus.findTextFromUI(dropDownValues, textValue);
			}

			return setValue(textValue);
		} else {
			// An index outside the list writes an empty string, which clears the value.
			return setValue("");
		}
	}
	

	/**
	 * Gets the children of this property. First before return children this property triggers refreshing children.
	 * 
	 * @return the children of this property.
	 */
	public IPropertyView[] getChildren() {
		// The flag is cleared before the refresh, so a model change during the refresh is not
		// lost.
		refreshChildrenFlag = false;
		transformer.refreshStructure(this);
		return children.toArray(new IPropertyView[children.size()]);
	}

	/**
	 * Gets the children of this property without refreshing structure of children.
	 * 
	 * @return the children of this property.
	 */
	public ArrayList<IPropertyView> getChildrenInternal() {
		return children;
	}

	/**
	 * Check if this property has the children.
	 * 
	 * @return true if this property has the children, otherwise return false.
	 */
	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the new child into this property.
	 * 
	 * @param child
	 *            the child property to add.
	 */
	public void addChild(IPropertyView child) {
		children.add(child);
		// Every child added gets this view as its parent, which getTreePath relies on.
		child.setParent(this);
	}

	/**
	 * Adds the array of new child properties into this property.
	 * 
	 * @param childrenArr
	 *            the child properties to add.
	 */

	public void addChildren(IPropertyView[] childrenArr) {
		// Grows the list once before adding, instead of once per child.
		children.ensureCapacity(childrenArr.length);
		for (IPropertyView prop : childrenArr) {
			addChild(prop);
		}
	}

	/**
	 * Sets the parent to this property.
	 * 
	 * @param parent
	 *            the parent for this property.
	 */
	public void setParent(IPropertyView parent) {
		this.parent = parent;
	}

	/**
	 * Gets the parent of this property
	 * 
	 * @return parent of this property.
	 */
	public IPropertyView getParent() {
		return parent;
	}

	/**
	 * Check if this property is read-only.
	 * 
	 * @return true if the read-only, otherwise return false.
	 */
	public boolean isReadOnly() {
		Object owner = realProperty.getList().getOwner();
		if (owner instanceof Comp) {
			Comp comp = (Comp) owner;

			IPEProject project = comp.getProject();
			if (project != null) {

				// A frozen code generation makes every property of the component read-only, even
				// enabled ones.
				if (project.isCodeGenerationFrozen())
					return true;
			}
		}
		if (realProperty.isReadOnly() || !realProperty.isItemEnabled())
			return true;
		else
			return false;
	}

	public boolean isDisabled() {
		return (!realProperty.isItemEnabled());
	}

	public InspItem getRealProperty() {
		return realProperty;
	}

	public void setRealProperty(InspItem realProperty) {
		this.realProperty = realProperty;
	}

	/**
	 * 
	 * @return real property ID
	 */
	public String getID() {
		return realProperty.getSymbol();
	}

	/**
	 * Gets the visibility level of property. The temporary visibility level is returned if it is set, otherwise the
	 * view level of the property.
	 * 
	 * @return the visibility level of property.
	 */
	public int getVisibilityLevel() {

		// -1 means no temporary level is set.
		if (temporaryVisibility != -1) {
			return temporaryVisibility;
		}

		return this.getViewLevel();

	}

	public void setForcedViewLevel(int level) {
		forcedViewLevel = level;
	}

	public int getViewLevel() {
		// -1 means no forced level, so the model view level applies.
		if (this.forcedViewLevel != -1)
			return forcedViewLevel;
		else
			return realProperty.getUI_ViewLevel();
	}

	/**
	 * Sets the temporary visibility level for the property. Visibility level of property will not changed in property
	 * model.
	 * 
	 * @param level
	 *            the new visibility level.
	 */
	public void setVisibilityTemporary(int level) {
		temporaryVisibility = level;
	}

	/**
	 * Return the visibility of property on inspector and other property views.
	 * 
	 * @return true if property is visible, otherwise false.
	 */
	public boolean isVisible() {
		// option 8: hidden if the setting is not identical for shared drivers
		if (((options & PropertyTransformer.SHARED_PROPERTY) > 0
				&& !realProperty.isIdenticalSettingForSharedDrivers())) {
			return false;
		}

		// view level 3: hidden, view type 16: header property
		if (!realProperty.isVisible() || getViewLevel() == ItemVisibility.HIDDEN
				|| Types.DisplayItemIn.GRAPHICAL_VIEW.equals(realProperty.getUI_DisplayIn())
				|| propertyViewType == PROPERTY_EXPANDED_AND_HIDDEN) {
			return false;
		}
		return true;
	}

	public boolean isExpanded() {
		if (realProperty instanceof GroupPred) {
			// After any setExpanded call the local state wins over the model, so the user's choice
			// survives a redraw.
			if (expandedOverride) {
				return expanded;
			} else {
				return ((GroupPred) realProperty).isExpanded();
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks the advanced expanded property of property. The expanded property of property is used only for group
	 * property ({@link GroupPred}). The value of expanded property is accessible from members of {@link GroupPred}
	 * class
	 * 
	 * @see GroupPred
	 * @return true if group is expanded, otherwise false.
	 */
	public boolean canExpandChildren() {

		// option 1: expand all tree items
		if ((getOptions() & PropertyTransformer.DEBUG_TRANSFORM) > 0)
			return true;
		else {
			if (realProperty instanceof GroupPred) {
				// Expanded state 3 blocks expanding the group; other states and non-group items
				// can expand.
				if (((GroupPred) realProperty).getExpandedAdv() != GroupPred.EXPAND_NEVER)
					return true;
				else
					return false;
			} else
				return true;
		}
	}

	/**
	 * Sets the group as expanded. This method is used only for group property. Expanding of group will caused, that
	 * group and it's children will be shown in inspector.
	 * 
	 * @see GroupPred
	 * @param expanded
	 *            expanding group, if true.
	 */
	public void setExpanded(boolean expanded) {
		if (realProperty instanceof GroupPred) {
			((GroupPred) realProperty).setExpanded(expanded);
		}
		this.expanded = expanded;
		// From now on isExpanded reads the local flag and no longer the model.
		this.expandedOverride = true;
	}

	// Returns 1 for error, 0 for ok
	protected int getRealStatusOkError() {
		if (realProperty.getStatus() == InspItem.STATUS_ERROR) {
			return 1;
		} else {
			return 0;
		}
	}

	public int getStatus() {
		if (realProperty.isItemEnabled())// Disabled items are allways ok.
			return getRealStatusOkError();
		else
			return 0;
	}

	public int getStatusSubItems() {
		if (isDisabled()) {
			return 0;
		}
		int result = getRealStatusOkError();
		// Returns 0 for ok or 1 for error, and disabled items are always ok.
		if (result != 1) // If top status is ERROR there is no reason to get status of subItems
		{
			// Stops at the first child with an error; hidden children count only when option 1 is
			// set, and disabled ones never count.
			for (IPropertyView prop : children) {
				if ((!prop.isVisible()) && ((getOptions() & PropertyTransformer.DEBUG_TRANSFORM) == 0)) {
					continue;
				}
				if (prop.isDisabled()) {
					continue;
				}
				result = prop.getStatusSubItems();
				if (result == 1) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Sets the flag, that this property is loaded from imported part of project.
	 * 
	 * @param value
	 *            value of flag.
	 */
	public void setImportedProperty(boolean value) {
		importedProperty = value;
	}

	/**
	 * Returns if the value has been changed. The stored oldValue does not equals to the actual value of the property.
	 * 
	 * @return true if and only if the actual value different from the stored (as oldValue) value and the oldValue is
	 *         not null
	 */
	public boolean isChanged() {
		// False until saveOldValue has run once, since oldValue starts as null.
		if ((oldValue != null) && (!oldValue.equals(getValue()))) {
			return true;
		}
		return false;
	}

	/**
	 * Saves the current value to the oldValue.
	 */
	public void saveOldValue() {
		// Must run before getValue, so the model value and not an edited temporary value is saved.
		temporaryValueValid = false; // Invalidates the temporary value. Model values will be shown.
		oldValue = this.getValue();
	}

	/**
	 * Check if property should collapse or expand property's children. This method is used only for bool group
	 * property.
	 * 
	 * @return 1 in case that this group item is expanded, or 2 in case
	 *         that this group item is collapsed, otherwise return 0.
	 */
	public int shouldCollapseExpand() {
		if (realProperty instanceof BoolGroupItem) {
			BoolGroupItem bgi = (BoolGroupItem) realProperty;
			int index = bgi.getIndex();
			// Index 0 of a bool group means expanded (1); any other index means collapsed (2); 0
			// means not a bool group.
			if (index == 0)
				return EXPANDED_YES;
			else
				return EXPANDED_NO;
		} else
			return EXPANDED_NOTHING;

	}

	/***
	 * Gets the project which is assigned to this property. Project is retrieved from the property model and if project
	 * file is defined, the project is returned, otherwise null is returned.
	 * 
	 * @return the project which is this property belongs to.
	 */
	public IProject getProject() {
		Object owner = realProperty.getList().getOwner();
		if (owner instanceof Comp) {
			Comp comp = (Comp) owner;
			// Null when the owner is not a component, or it has no project or project file.
			if (comp.getProject() != null) {
				if (comp.getProject().getProjectFile() != null)
					return comp.getProject().getProjectFile().getProject();
			}
		}
		return null;
	}

	/**
	 * Gets the owner of property. This property's owner is returned from property model.
	 * 
	 * @return the owner of property.
	 */
	public Object getOwner() {
		return realProperty.getList().getOwner();
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public int getOptions() {
		return this.options;
	}

	public boolean isBoldName() {
		return realProperty.isBoldName();
	}

	public void setValuePrefixRegex(String valuePrefixRegex) {
		this.valuePrefixRegex = valuePrefixRegex;
	}

	public String getValuePrefixRegex() {
		return (this.valuePrefixRegex);
	}

	public String getCustomEditorId() {
		if (this.getPropertyViewType() == PROPERTY_CUSTOM && realProperty != null) {
			return realProperty.getEditorId();
		}
		return null;
	}

	public boolean isSharedMode() {
		if (realProperty != null) {
			if (realProperty instanceof PeripheralItem) {
				PeripheralItem prphItem = (PeripheralItem) realProperty;
				return prphItem.isSharingMode();
			}
		}
		return false;
	}

	public boolean isSharingEnabled() {
		if (realProperty != null && realProperty instanceof PeripheralItem) {
			if (((PeripheralItem)realProperty).isSharingAllowed())
				return true;
		}
		return false;
	}

	public void setSharedMode(boolean b) {
		if (realProperty != null && realProperty instanceof PeripheralItem) {
			PeripheralItem prphItem = (PeripheralItem) realProperty;
			prphItem.setSharingMode(b);
		}		
	}
	/**
	 * Only touched on the display thread; add and remove assert it, and the notify job iterates on
	 * that thread.
	 */
	List<IModifyListener> fListeners = new LinkedList<IModifyListener>();
	
	void notifySetValueListeners() {
		
		// Once the display is disposed no UI job can run, so notification is dropped.
		if (fDisplay.isDisposed())
			return;
		
		UIJobHelper.runUIJob(new Runnable() {
			
			public void run() {
				// Iterates over a copy so a listener may add or remove listeners while being
				// notified.
				for( IModifyListener listener: fListeners.toArray(new IModifyListener[fListeners.size()]) ) {
					listener.propertyModified();
				}				
			}
		}, "Notify property listeners", true, fDisplay);		
	} 
	
	public void addModificationListener(IModifyListener listener) {
		assert ( fDisplay.getThread().equals(Thread.currentThread()));
		fListeners.add(listener);		
	}
	
	public void removeModificationListener(IModifyListener listener) {
		assert ( fDisplay.getThread().equals(Thread.currentThread()));
		fListeners.remove(listener);		
	}

	public Display getDisplay() {
		return fDisplay;
	}

	public Object[] getTreePath() {
	
		// Filled from this item up to the root, inserting at the front, so the path runs from root
		// to this item.
		Vector<IPropertyView> path = new Vector<IPropertyView>();
		
		// header properties (view type 16) are left out of the path
		for(IPropertyView item = this; item != null; item = item.getParent()) {
			// Header properties are left out, so the path holds only items shown in the tree.
			if ( PROPERTY_EXPANDED_AND_HIDDEN != item.getPropertyViewType())
				path.insertElementAt(item, 0);
		}
		
		return path.toArray();
	}
	
	@Override
	public String toString() {
		return MessageFormat.format(
			"Property: ID={0}, Label={1}, Value={2}, RealProperty={3}", 
			getID(), getLabel(), getValue(), realProperty.getClass().getName()
			);
	}

	public boolean isPropertyModelIsAutomatic() {
		return this.realProperty.isAutomaticValueAssigned();
	}

	public boolean isPropertyModelAutomaticValueAssignable() {
		return this.realProperty.isAutomaticValueAssignable();
	}

	public boolean isItemsReorderingEnabled() {
		if (realProperty instanceof ListItem) {
			ListItem listItem = (ListItem) realProperty;
			return listItem.isItemsReorderingEnabled();
		} else {
			return false;
		}
	}
	
	public boolean isReadOnlyBeforeReqValue() {
		return realProperty.isReadOnlyBeforeReqValue();
	}	
}
