package com.lorridor.core.items;

import org.jdom.Element;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * A group whose items apply only to some versions of the core: its condition is met when the
 * version of the bundle holding the core lies between the minimum and the maximum version (each
 * optional). Outside an OSGi framework the version is unknown and the condition is met.
 */
public class PEverCondGroupItem extends GroupPred
{
	private String minVersion;
	private String maxVersion;

	@Override
	protected void load(Element e)
	{
		minVersion = e.getAttributeValue("minVersion"); //$NON-NLS-1$
		maxVersion = e.getAttributeValue("maxVersion"); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "minVersion", minVersion); //$NON-NLS-1$
		setAttr(e, "maxVersion", maxVersion); //$NON-NLS-1$
	}

	@Override
	protected boolean isConditionMet()
	{
		Bundle bundle = FrameworkUtil.getBundle(PEverCondGroupItem.class);
		if (bundle == null)
			return true;
		Version v = bundle.getVersion();
		return (minVersion == null || v.compareTo(Version.parseVersion(minVersion)) >= 0)
				&& (maxVersion == null || v.compareTo(Version.parseVersion(maxVersion)) <= 0);
	}
}
