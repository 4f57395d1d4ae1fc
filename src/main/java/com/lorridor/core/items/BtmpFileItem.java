package com.lorridor.core.items;

import org.jdom.Element;

/**
 * The path of a bitmap (.bmp) file. A path of another kind of file is an error; so is an empty
 * path when the item requires a file.
 */
public class BtmpFileItem extends InspItem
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
		String path = getText().trim();
		if (path.isEmpty())
			return required ? "No path is given" : null; //$NON-NLS-1$
		if (!path.toLowerCase().endsWith(".bmp")) //$NON-NLS-1$
			return "The file is no bitmap (*.bmp): " + path; //$NON-NLS-1$
		return null;
	}
}
