/*
 * Edits a time-of-day string property in "HH:mm:ss" form through an SWT time picker, with a button
 * that sets the picker to the current time. valueToWidget parses the string into hours, minutes
 * and seconds for the widget, and widgetToValue rebuilds the string from the widget. Every widget
 * change and every reload compares that rebuilt string with fBaseTime and sends the result to the
 * dirty listener, so init must be called before setInput or any user change. createControl must
 * run first, because setInput and refresh use the widget and composite it creates.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;
import com.lorridor.utils.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class TimePropertyEditor extends AbstractGraphicalPropertyEditor
        implements IInspectorPropertyApplyRestore {
    private Composite fComp;
    private DateTime fDateTimeWidget;

    private IInspectorPropertyDirtyListener fDirtyListener;

    /**
     * Property string as last loaded. The dirty check compares text, so a stored "9:05:00" parses
     * to 09:05:00 but formats back as "09:05:00" and is reported dirty at once.
     */
    private String fBaseTime;

    /**
     * Shared by every instance for both parsing and formatting; the pattern fixes the string form
     * of the property.
     */
    @NonNull
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "HH:mm:ss"); //$NON-NLS-1$

    @Override
    public Control createControl(final Composite parent) {
        super.createControl(parent);
        fComp = new Composite(parent, SWT.NONE);
        fComp.setLayout(new GridLayout(2, false));
        // SWT.TIME makes the widget show hours, minutes and seconds only.
        fDateTimeWidget = new DateTime(fComp, SWT.TIME | SWT.BORDER);
        fDateTimeWidget.setLayoutData(new GridData());
        fDateTimeWidget.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateDirty();
            }
        });

        Button nowBtn = new Button(fComp, SWT.PUSH);
        nowBtn.setText(Messages.TimePropertyEditor_Now);
        nowBtn.setLayoutData(
                new GridData(SWT.END, SWT.TOP, false, false));
        nowBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // use the current time
                final String datestr = TIME_FORMAT
                        .format(Calendar.getInstance().getTime());
                valueToWidget(datestr);
                updateDirty();
            }

        });

        return fComp;
    }

    private void updateDirty() {
        fDirtyListener.markDirty(!widgetToValue().equals(fBaseTime));
    }

    @Override
    public void setInput(final IPropertyView property) {
        super.setInput(property);
        // Assumes the value is a String or null; a null or empty value leaves the widget as it
        // was, and updateDirty then reports dirty, since equals(null) is false.
        fBaseTime = (String) getProperty().getValue();
        valueToWidget(fBaseTime);
        updateDirty();
    }

    @Override
    public void apply() {
        applyValue(widgetToValue());
    }

    private String widgetToValue() {
        // Starts from the current date and time and overwrites only the three time fields, which
        // are the only ones formatted; a widget at 14:03:07 gives "14:03:07".
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, fDateTimeWidget.getHours());
        cal.set(Calendar.MINUTE, fDateTimeWidget.getMinutes());
        cal.set(Calendar.SECOND, fDateTimeWidget.getSeconds());
        return TIME_FORMAT.format(cal.getTime());
    }

    private void valueToWidget(final String str) {
        final Calendar cal = Calendar.getInstance();
        // Null or empty input leaves the widget showing its previous time.
        if (str == null || str.length() == 0)
            return;
        try {
            // Parsing yields a date on the epoch day; only the time fields are read back.
            cal.setTime(TIME_FORMAT.parse(str));
            fDateTimeWidget.setHours(cal.get(Calendar.HOUR_OF_DAY));
            fDateTimeWidget.setMinutes(cal.get(Calendar.MINUTE));
            fDateTimeWidget.setSeconds(cal.get(Calendar.SECOND));
        } catch (ParseException e) {
            // An unparseable string is logged, and the widget keeps its previous time.
            InspectorActivator.log(e);
        }
    }

    @Override
    public void init(final IInspectorPropertyDirtyListener dirtyListener) {
        fDirtyListener = dirtyListener;

    }

    @Override
    public void restore() {
        refresh();
    }

    @Override
    public void refresh() {
        // Skips the reload once the composite is disposed or the property has been cleared.
        if (!fComp.isDisposed()) {
            final IPropertyView property = getProperty();
            if (property != null) {
                fBaseTime = (String) property.getValue();
                valueToWidget(fBaseTime);
                updateDirty();
            }
        }
    }
}
