package com.lorridor.core.items;

import org.jdom.Element;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * A group whose items apply only to newer versions of the core: its condition is met when the
 * version of the bundle holding the core is at least the minimum version (when one is given).
 * Outside an OSGi framework the version is unknown and the condition is met.
 */
public class PEverCondGroupItem extends GroupPred
{
	private String minVersion;

	@Override
	protected void load(Element e)
	{
		minVersion = e.getAttributeValue("minVersion"); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "minVersion", minVersion); //$NON-NLS-1$
	}

	@Override
	protected boolean isConditionMet()
	{
		Bundle bundle = FrameworkUtil.getBundle(PEverCondGroupItem.class);
		return bundle == null || minVersion == null
				|| bundle.getVersion().compareTo(Version.parseVersion(minVersion)) >= 0;
	}
}
