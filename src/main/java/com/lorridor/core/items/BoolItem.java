package com.lorridor.core.items;

import com.lorridor.core.types.InspectorDropDownValueAndStatus;

import org.jdom.Element;

/**
 * A yes/no value: an enumeration of two values, the first meaning yes. Without its own values the
 * item offers "yes" and "no".
 */
public class BoolItem extends EnumPred
{
	@Override
	protected void load(Element e)
	{
		if (e.getChildren("value").isEmpty()) { //$NON-NLS-1$
			values.add(new InspectorDropDownValueAndStatus("yes")); //$NON-NLS-1$
			values.add(new InspectorDropDownValueAndStatus("no")); //$NON-NLS-1$
		}
		super.load(e);
	}
}
