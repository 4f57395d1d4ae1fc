package com.lorridor.core.items;

import java.util.Arrays;

import org.jdom.Element;

/**
 * Lines of text. The lines are extra value 0 (a String[]); the model text is the lines joined with
 * line feeds.
 */
public class StringListItem extends InspItem
{
	private String[] lines = new String[0];

	@Override
	protected void load(Element e)
	{
		super.load(e);
		java.util.List<?> lineElements = e.getChildren("line"); //$NON-NLS-1$
		if (!lineElements.isEmpty()) {
			lines = new String[lineElements.size()];
			for (int i = 0; i < lines.length; i++)
				lines[i] = ((Element) lineElements.get(i)).getText();
			if (defaultText == null)
				defaultText = getText();
		}
	}

	@Override
	protected void saveValue(Element e)
	{
		for (String line : lines)
			e.addContent(new Element("line").setText(line)); //$NON-NLS-1$
	}

	@Override
	protected void assignText(String newText)
	{
		lines = newText.isEmpty() ? new String[0] : newText.split("\\r?\\n", -1); //$NON-NLS-1$
	}

	@Override
	public String getText()
	{
		return String.join("\n", lines); //$NON-NLS-1$
	}

	/**
	 * @return index 0: the lines (String[]); other indexes: null
	 */
	@Override
	public Object getExtraValue(int index)
	{
		return index == 0 ? lines.clone() : null;
	}

	/**
	 * Sets the lines from a String[] (or the model text from a String).
	 */
	@Override
	public Object setExtraValue(Object value)
	{
		if (value instanceof String[]) {
			String[] newLines = ((String[]) value).clone();
			if (!Arrays.equals(newLines, lines)) {
				lines = newLines;
				changed();
			}
			return lines.clone();
		}
		return super.setExtraValue(value);
	}
}
