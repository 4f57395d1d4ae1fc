package com.lorridor.core.types;

import java.util.List;

/**
 * A drop-down value with status whose text shown in the UI may differ from its model text.
 */
public class InspectorDropDownValueAndStatus implements IInspectorDropDownValueAndStatus
{
	private final String text;
	private final String textForUI;
	private final String description;
	private final int status;
	private final String errorMessage;

	/**
	 * @param text model text
	 * @param textForUI text shown in the combo (null = the model text)
	 * @param description description of the value (may be null)
	 * @param status one of the STATUS_ constants
	 * @param errorMessage why the value cannot be selected (may be null)
	 */
	public InspectorDropDownValueAndStatus(String text, String textForUI, String description, int status,
			String errorMessage)
	{
		this.text = text;
		this.textForUI = textForUI != null ? textForUI : text;
		this.description = description;
		this.status = status;
		this.errorMessage = errorMessage;
	}

	/**
	 * A selectable value whose UI text is its model text.
	 */
	public InspectorDropDownValueAndStatus(String text)
	{
		this(text, null, null, STATUS_OK, null);
	}

	@Override
	public String getText()
	{
		return text;
	}

	/**
	 * @return the text shown in the combo
	 */
	public String getTextForUI()
	{
		return textForUI;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public int getStatus()
	{
		return status;
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Maps a model text to the UI text of the value that has it. A text no value has is returned
	 * as it is (it may be a UI text already).
	 */
	public static String findTextUI(List<IInspectorDropDownValueAndStatus> values, String modelText)
	{
		for (IInspectorDropDownValueAndStatus value : values) {
			if (value.getText().equals(modelText))
				return value instanceof InspectorDropDownValueAndStatus
						? ((InspectorDropDownValueAndStatus) value).getTextForUI() : value.getText();
		}
		return modelText;
	}

	/**
	 * Maps a UI text back to the model text of the value that shows it. A text no value shows is
	 * returned as it is.
	 */
	public static String findTextFromUI(List<IInspectorDropDownValueAndStatus> values, String uiText)
	{
		for (IInspectorDropDownValueAndStatus value : values) {
			String ui = value instanceof InspectorDropDownValueAndStatus
					? ((InspectorDropDownValueAndStatus) value).getTextForUI() : value.getText();
			if (ui.equals(uiText))
				return value.getText();
		}
		return uiText;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
