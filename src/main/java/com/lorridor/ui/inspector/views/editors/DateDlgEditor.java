package com.lorridor.ui.inspector.views.editors;

import com.lorridor.debug.Logging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is an example of a custom cell editor implementation. Clicking in the cell will activate the editor, clicking
 * again on a button to the right will open a Date/Time selection dialog where the user may choose a date or a time.
 *
 */
public class DateDlgEditor extends TextCellEditorDlg
{
	/**
	 * Type of the dialog. Shows the selection dialog for date.
	 */
	public static final int DATE_DLG_DATE = 1;
	
	/**
	 * Type of the dialog. Shows the selection dialog for time.
	 */
	public static final int DATE_DLG_TIME = 2;

	/**
	 * Result handed back by openDialogBox; it starts as the cell's current value and is replaced
	 * only when OK is pressed.
	 */
	private Object retValue;
	
	private DateFormat formatDate;	
	private DateFormat formatTime;	
	
	private int dialogType = DATE_DLG_DATE;
	
    public DateDlgEditor(Composite parent) 
    {
        super(parent);
    }
	
	/**
	 * 
	 * Method called on value change event.
	 * 
     * @param datum new date value
     */
    protected void valueChange(Calendar datum)
	{
		// Only the part matching the dialog type is kept: by default "yyyy-MM-dd" for a date
		// dialog, "HH:mm:ss" for a time dialog.
		if (dialogType == DATE_DLG_DATE)
		{
			retValue = formatDate.format(datum.getTime());
		}
		else 
		{
			retValue = formatTime.format(datum.getTime());
		}
	}
	
    @Override
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        final DateTime calendar;
        final DateTime time;
        Display display;
        Shell parent, shell;
        Button ok;

        display = cellEditorWindow.getDisplay();
        shell = cellEditorWindow.getShell();

		// The fixed formats apply unless the setters have given others.
		if (formatDate == null)
			formatDate = new SimpleDateFormat("yyyy-MM-dd");
		if (formatTime == null)
			formatTime = new SimpleDateFormat("HH:mm:ss");

        // Create the shell to encompass the display management calendar	
        parent = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        parent.setLayout(new GridLayout(1, false));

		// Starting from the current value means a dialog closed without OK returns the value
		// unchanged.
		retValue = getValue();
		// Defaults to now, so an empty or unparsable value opens on the current date or time.
		Calendar cal = Calendar.getInstance();
		
		if (dialogType == DATE_DLG_DATE)
		{
			Date datum;
			
			parent.setText("Select date");

			// initialize date to actual value
			if (retValue.toString().length() > 0)
			{
		        try 
		        {
					// A value not in yyyy-MM-dd form only prints a stack trace, and the picker
					// keeps today's date.
					datum = formatDate.parse((String) retValue);
					cal.setTime(datum);
				} 
		        catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			// Create the Calendar and set the current date
			calendar = new DateTime(parent, SWT.CALENDAR | SWT.BORDER);
			// Calendar.MONTH and the SWT DateTime month are both zero-based, so no adjustment is
			// needed.
			calendar.setDay(cal.get(Calendar.DAY_OF_MONTH));
			calendar.setMonth(cal.get(Calendar.MONTH));
			calendar.setYear(cal.get(Calendar.YEAR));
			// Only one of calendar and time is created; the OK listener relies on dialogType to
			// pick the one that is not null.
			time = null;
		}
		else 
		{
			Date datum;

			parent.setText("Select time");
			
			// time selection dialog
			// initialize time to actual value
			if (retValue.toString().length() > 0)
			{
		        try 
		        {
					// Only hour, minute and second of the parsed value are copied to the picker
					// below.
					datum = formatTime.parse((String) retValue);
					cal.setTime(datum);
				} 
		        catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			
			time = new DateTime(parent, SWT.TIME | SWT.MEDIUM);
			time.setHours(cal.get(Calendar.HOUR_OF_DAY));
			time.setMinutes(cal.get(Calendar.MINUTE));
			time.setSeconds(cal.get(Calendar.SECOND));
			calendar = null;
		}
		
        // Two empty labels act as spacers between the picker and the OK button in the one-column
        // grid.
        new Label(parent, SWT.NULL);
        new Label(parent, SWT.NULL);

        // Add the OK button which will set the date on the calendar
        //  to the currently chosen date and close this shell
        ok = new Button(parent, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ok.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) 
            {
				Calendar datum = Calendar.getInstance();

				if (dialogType == DATE_DLG_DATE)
				{
					// getMonth is zero-based, hence the +1 in the log; March is logged as 3.
					Logging.log("Calendar date selected (MM/DD/YYYY) = " + 
							(calendar.getMonth() + 1) + "/" +
				    		calendar.getDay() + "/" + 
				    		calendar.getYear(),
                            "com.freescale.lorridor.ui.inspector", Logging.LEVEL_INFO);
					// The time of day stays at the moment of the click, but valueChange formats
					// only the date.
					datum.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				}
				else
				{
					Logging.log("Time selected (HH:MM) = " + time.getHours() + ":" +
							time.getMinutes(),
							"com.freescale.lorridor.ui.inspector", Logging.LEVEL_INFO);
					// Today's date is kept and only the time fields are overwritten; seconds are
					// taken from the picker even though the log shows only hours and minutes.
					datum.set(Calendar.HOUR_OF_DAY, time.getHours());
					datum.set(Calendar.MINUTE, time.getMinutes());
					datum.set(Calendar.SECOND, time.getSeconds());
				}
				valueChange(datum);
				// Closing disposes the shell, which ends the event loop in openDialogBox.
				parent.close();
            }
        });
        // Pressing Enter in the dialog triggers OK.
        parent.setDefaultButton(ok);
        
        // Pack the shell and display and pop up the shell
        parent.pack();
        parent.open();

        // Event loop
        while (!parent.isDisposed()) 
        {
            // Blocks the caller until the dialog shell is disposed.
            if (!display.readAndDispatch()) display.sleep();
        }
        // Still the original value if the shell was closed without OK.
        return retValue;
    }

	/**
	 * Returns date format used for date formatting. 
	 * 
	 * @return date format.
	 */
	public DateFormat getFormatDate() {
		return formatDate;
	}

	/**
	 * Sets the date format used for date formatting.
	 * 
	 * @param format date format.
	 */
	public void setFormatDate(DateFormat format) {
		this.formatDate = format;
	}

	/**
	 * Returns time format used for time formatting. 
	 * 
	 * @return time format.
	 */
	public DateFormat getFormatTime() {
		return formatTime;
	}

	/**
	 * Sets the time format used for time formatting.
	 * 
	 * @param format time format.
	 */
	public void setFormatTime(DateFormat format) {
		this.formatTime = format;
	}

	/**
	 * Returns type of the dialog wanted (date/time).
	 * 
	 * @return the type of the dialog
	 * @see DateDlgEditor#DATE_DLG_DATE
	 * @see DateDlgEditor#DATE_DLG_TIME
	 */
	public int getDialogType() {
		return dialogType;
	}

	/**
	 * Sets the type of the dialog (date/time).
	 * 
	 * @param dialogType new type of the dialog.
	 * @see DateDlgEditor#DATE_DLG_DATE
	 * @see DateDlgEditor#DATE_DLG_TIME
	 */
	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}
}
