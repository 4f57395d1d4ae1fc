package com.lorridor.core.items;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.types.IInspectorDropDownValueAndStatus;
import com.lorridor.core.types.InspectorDropDownValueAndStatus;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A link to another component of the project: its values are the names of the project's
 * components (of the given type, when one is set) other than the owner itself, read anew each
 * time. A name that is no such component is an error.
 */
public class InheritedLinkItem extends EnumPred
{
	/** Type of the components that may be linked; null = any. */
	private String linkType;

	@Override
	protected void load(Element e)
	{
		linkType = e.getAttributeValue("type"); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "type", linkType); //$NON-NLS-1$
	}

	@Override
	public List<IInspectorDropDownValueAndStatus> getDropDownValuesWithStatus()
	{
		List<IInspectorDropDownValueAndStatus> result = new ArrayList<IInspectorDropDownValueAndStatus>();
		IPEProject project = getProject();
		if (project != null) {
			for (Bean bean : project.getBeans()) {
				if (bean != getList().getOwner() && (linkType == null || linkType.equals(bean.getType())))
					result.add(new InspectorDropDownValueAndStatus(bean.getName()));
			}
		}
		return result;
	}

	@Override
	public boolean isTypeSpecDynamic()
	{
		return true;
	}

	@Override
	protected String checkValue()
	{
		if (getText().isEmpty())
			return "No component is linked"; //$NON-NLS-1$
		if (getIndex() < 0)
			return "Component " + getText() + " does not exist in the project" //$NON-NLS-1$ //$NON-NLS-2$
					+ (linkType != null ? " or is no " + linkType : ""); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
}
