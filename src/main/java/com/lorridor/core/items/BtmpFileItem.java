package com.lorridor.core.items;

/**
 * The path of a bitmap (.bmp) file. A path of another kind of file is an error.
 */
public class BtmpFileItem extends InspItem
{
	@Override
	protected String checkValue()
	{
		String path = getText().trim();
		if (!path.isEmpty() && !path.toLowerCase().endsWith(".bmp")) //$NON-NLS-1$
			return "The file is no bitmap (*.bmp): " + path; //$NON-NLS-1$
		return null;
	}
}
