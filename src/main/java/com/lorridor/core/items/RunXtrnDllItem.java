package com.lorridor.core.items;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * An item whose value is handed to a function of an external library, which computes the result
 * (shown in the Details column and as extra value 0) whenever the value is set or loaded; an
 * empty value is not run. A failure of the library is the item's error. The library is run through {@link XtrnDllRunner}.
 */
public class RunXtrnDllItem extends InspItem
{
	private String library;
	private String function;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String result;
	private String runError;

	@Override
	protected void load(Element e)
	{
		library = e.getAttributeValue("library"); //$NON-NLS-1$
		function = e.getAttributeValue("function"); //$NON-NLS-1$
		for (Object o : e.getChildren("param")) //$NON-NLS-1$
			params.put(((Element) o).getAttributeValue("name"), ((Element) o).getAttributeValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
		super.load(e);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		setAttr(e, "library", library); //$NON-NLS-1$
		setAttr(e, "function", function); //$NON-NLS-1$
		for (Map.Entry<String, String> p : params.entrySet())
			e.addContent(new Element("param").setAttribute("name", p.getKey()).setAttribute("value", p.getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Stores the text and runs the library function on it.
	 */
	@Override
	protected void assignText(String newText)
	{
		super.assignText(newText);
		run();
	}

	/**
	 * Runs the library function on the given text (a String); the text becomes the value.
	 * 
	 * @return the result of the library, null when it failed
	 */
	@Override
	public Object setExtraValue(Object value)
	{
		if (!(value instanceof String))
			return null;
		setText((String) value);
		return result;
	}

	private void run()
	{
		result = null;
		runError = null;
		if (!getText().isEmpty()) {
			try {
				result = XtrnDllRunner.run(library, function, getText(), params);
			} catch (XtrnDllRunner.RunException e) {
				runError = e.getMessage();
			}
		}
	}

	/**
	 * @return index 0: the result of the last run (null when none)
	 */
	@Override
	public Object getExtraValue(int index)
	{
		return index == 0 ? result : null;
	}

	@Override
	public String getExtraText()
	{
		return result != null ? result : super.getExtraText();
	}

	@Override
	protected String checkValue()
	{
		return runError;
	}
}
