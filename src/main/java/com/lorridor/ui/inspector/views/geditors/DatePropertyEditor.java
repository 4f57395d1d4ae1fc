/*
 * Edits a date property held as a yyyy-MM-dd string through a text field, a Today button and a
 * calendar widget that are kept in step with each other. The calendar holds the value: typing a
 * parseable date moves the calendar, while picking in the calendar or pressing Today rewrites the
 * text, and apply stores the calendar's formatted date. The dirty state compares that formatted
 * date with the base string loaded by setInput or refresh, so init must supply the dirty listener
 * before either of them runs.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

public class DatePropertyEditor extends AbstractGraphicalPropertyEditor implements IInspectorPropertyApplyRestore {

	private Composite fComp;

	private DateTime fDateTimeWidget;
	private IInspectorPropertyDirtyListener fDirtyListener;
	private String fBaseDate;
	private Text fText;

	/**
	 * One formatter is shared by all instances for both formatting and parsing, and its pattern
	 * length also sizes the text field.
	 */
	@NonNull
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public Control createControl(Composite parent) {
		super.createControl(parent);

		fComp = new Composite(parent, SWT.NONE);
		fComp.setLayout(new GridLayout(2, false));

		fText = new Text(fComp, SWT.BORDER);

		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);

		GC gc = new GC(fText);
		int avgCharWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		// The pattern has ten characters, so the field is made at least ten average character
		// widths wide, which fits a full date.
		gridData.minimumWidth = fText.computeSize(avgCharWidth*DATE_FORMAT.toPattern().length(), SWT.DEFAULT).x;
		fText.setLayoutData(gridData);
		fText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				
				String datestr = fText.getText();
				
				// Text that does not parse is ignored here, so the calendar and the dirty state
				// stay as they were until a valid date is typed.
				if (isValidDate(datestr)) {
					
					valueToCalendarWidget(datestr);
					updateDirty();
					
				}
				
			}
		});
		
		fText.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
				// Leaving the field replaces whatever was typed with the calendar's date, so
				// half-typed or unparseable text is thrown away.
				fText.setText(calendarWidgetToValue());
				
			}
			
		});
		  

		Button button = new Button(fComp, SWT.PUSH);
		button.setText(Messages.DatePropertyEditor_Today);
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		
		button.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				String datestr = DATE_FORMAT.format(Calendar.getInstance().getTime());
				valueToCalendarWidget(datestr);
				fText.setText(datestr);
				updateDirty();

			}
			
		});

		
		fDateTimeWidget = new DateTime(fComp, SWT.CALENDAR | SWT.BORDER );

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		fDateTimeWidget.setLayoutData(gridData);

		fDateTimeWidget.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fText.setText(calendarWidgetToValue());
				updateDirty();
			}

		});


		return fComp;

	}

	private void updateDirty() {
		// A null base never equals a formatted date, so an empty property counts as dirty as soon
		// as the editor shows a date.
		fDirtyListener.markDirty(!calendarWidgetToValue().equals(fBaseDate));
	}

	@Override
	public void setInput(IPropertyView property) {
		super.setInput(property);
		fBaseDate = (String)getProperty().getValue();
		valueToCalendarWidget(fBaseDate);
		fText.setText(calendarWidgetToValue());
		updateDirty();
	}

	@Override
	public void apply() {
		applyValue(calendarWidgetToValue());
	}

	/**
	 * Starts from the current time and overwrites only the year, month and day, so the time of day
	 * never reaches the formatted string. DateTime months are zero-based like Calendar.MONTH and
	 * copy across directly: year 2024, month 1, day 29 gives 2024-02-29.
	 */
	private String calendarWidgetToValue() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, fDateTimeWidget.getYear());
		calendar.set(Calendar.MONTH, fDateTimeWidget.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, fDateTimeWidget.getDay());

		return DATE_FORMAT.format(calendar.getTime());
	}

	private void valueToCalendarWidget(String value) {
		Calendar calendar = Calendar.getInstance();
		// A null or empty value, or one that fails to parse, leaves the calendar showing what it
		// showed before; parse errors are logged.
		if (value!=null && value.length()!=0) {
			try {
				calendar.setTime(DATE_FORMAT.parse(value));
				// Day 1 first: a year or month without the shown day, such as April after the 31st,
				// would be refused.
				fDateTimeWidget.setDay(1);
				fDateTimeWidget.setYear(calendar.get(Calendar.YEAR));
				fDateTimeWidget.setMonth(calendar.get(Calendar.MONTH));
				fDateTimeWidget.setDay(calendar.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				InspectorActivator.log(e);
			}
		}
	}
	
	/**
	 * Only checks that the shared pattern can read the string; the parsed date is not used.
	 */
	private boolean isValidDate(String datestr) {
		
		try {
			
			DATE_FORMAT.parse(datestr);
			return true;
			
		}catch (ParseException e) {
			return false;
		}
		
	}

	@Override
	public void init(IInspectorPropertyDirtyListener listener) {
		this.fDirtyListener = listener;
	}



	@Override
	public void restore() {
		refresh();
	}

	@Override
	public void refresh() {
		if (!fComp.isDisposed()) {
			IPropertyView property = getProperty();
			if (property!=null) {
				fBaseDate = (String)property.getValue();
				valueToCalendarWidget(fBaseDate);
				// Unlike setInput, the text shows the stored string as is rather than the
				// calendar's normalized form, or empty for null.
				fText.setText(UtilsText.safeString(fBaseDate));
				updateDirty();
			}
		}
	}

}
