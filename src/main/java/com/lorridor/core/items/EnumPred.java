package com.lorridor.core.items;

import com.lorridor.core.PEinterface.items.IPEInspectorItemWithDropDown;
import com.lorridor.core.types.IInspectorDropDownValueAndStatus;
import com.lorridor.core.types.InspectorDropDownValueAndStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An enumeration: the value is one of a list of values, each with a status. A value that is not in
 * the list, or one whose status says it cannot be selected, puts the item in error.
 */
public class EnumPred extends InspItem implements IPEInspectorItemWithDropDown
{
	/** Enumeration error code: the value may be selected. */
	public static final int ENUM_OK = 0;
	/** Enumeration error code: the value is not valid here. */
	public static final int ENUM_ERROR = 1;
	/** Enumeration error code: the value may be selected, with a warning. */
	public static final int ENUM_WARNING = 2;
	/** Enumeration error code: the value is not available. */
	public static final int ENUM_UNAVAILABLE = 3;

	private static final String[] STATUS_NAMES = { "ok", "warning", "error", "unavailable" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	protected final List<InspectorDropDownValueAndStatus> values = new ArrayList<InspectorDropDownValueAndStatus>();

	@Override
	protected void load(Element e)
	{
		for (Object o : e.getChildren("value")) { //$NON-NLS-1$
			Element v = (Element) o;
			int status = Arrays.asList(STATUS_NAMES).indexOf(v.getAttributeValue("status", "ok")); //$NON-NLS-1$ //$NON-NLS-2$
			if (status < 0)
				throw new IllegalArgumentException("Bad value status " + v.getAttributeValue("status")); //$NON-NLS-1$ //$NON-NLS-2$
			values.add(new InspectorDropDownValueAndStatus(v.getAttributeValue("text"), v.getAttributeValue("ui"), //$NON-NLS-1$ //$NON-NLS-2$
					v.getAttributeValue("description"), status, v.getAttributeValue("error"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		for (InspectorDropDownValueAndStatus value : values) {
			Element v = new Element("value").setAttribute("text", value.getText()); //$NON-NLS-1$ //$NON-NLS-2$
			if (!value.getTextForUI().equals(value.getText()))
				v.setAttribute("ui", value.getTextForUI()); //$NON-NLS-1$
			setAttr(v, "description", value.getDescription()); //$NON-NLS-1$
			if (value.getStatus() != IInspectorDropDownValueAndStatus.STATUS_OK)
				v.setAttribute("status", STATUS_NAMES[value.getStatus()]); //$NON-NLS-1$
			setAttr(v, "error", value.getErrorMessage()); //$NON-NLS-1$
			e.addContent(v);
		}
	}

	/**
	 * Maps the status of a drop-down value to an enumeration error code: {@link #ENUM_ERROR} and
	 * {@link #ENUM_UNAVAILABLE} mean the value cannot be selected.
	 */
	public int convertStatusToEnumerationError(IInspectorDropDownValueAndStatus value)
	{
		switch (value.getStatus()) {
		case IInspectorDropDownValueAndStatus.STATUS_ERROR:
			return ENUM_ERROR;
		case IInspectorDropDownValueAndStatus.STATUS_UNAVAILABLE:
			return ENUM_UNAVAILABLE;
		case IInspectorDropDownValueAndStatus.STATUS_WARNING:
			return ENUM_WARNING;
		default:
			return ENUM_OK;
		}
	}

	@Override
	public List<IInspectorDropDownValueAndStatus> getDropDownValuesWithStatus()
	{
		return Collections.<IInspectorDropDownValueAndStatus> unmodifiableList(values);
	}

	/**
	 * @return the index of the current value in the drop-down values, -1 when it is none of them
	 */
	public int getIndex()
	{
		List<IInspectorDropDownValueAndStatus> all = getDropDownValuesWithStatus();
		String t = getText();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getText().equals(t))
				return i;
		}
		return -1;
	}

	/**
	 * @return the UI text of the current value
	 */
	@Override
	public String getUI_Text()
	{
		return InspectorDropDownValueAndStatus.findTextUI(getDropDownValuesWithStatus(), getText());
	}

	@Override
	protected String checkValue()
	{
		int index = getIndex();
		if (index < 0)
			return "Value " + getText() + " is not one of the allowed values"; //$NON-NLS-1$ //$NON-NLS-2$
		IInspectorDropDownValueAndStatus value = getDropDownValuesWithStatus().get(index);
		int error = convertStatusToEnumerationError(value);
		if (error == ENUM_ERROR || error == ENUM_UNAVAILABLE) {
			if (value.getErrorMessage() != null && !value.getErrorMessage().isEmpty())
				return value.getErrorMessage();
			if (value.getDescription() != null && !value.getDescription().isEmpty())
				return value.getDescription();
			return "Value " + getText() + " cannot be selected"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}
}
