package com.lorridor.core.items;

import org.jdom.Element;

/**
 * A file path. An empty path is an error when the item requires a file.
 */
public class FileItem extends InspItem
{
	private boolean required;

	@Override
	protected void load(Element e)
	{
		required = bool(e, "required", false); //$NON-NLS-1$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setBool(e, "required", required, false); //$NON-NLS-1$
	}

	@Override
	protected String checkValue()
	{
		if (required && getText().trim().isEmpty())
			return "No path is given"; //$NON-NLS-1$
		return null;
	}
}
