/*
 * Drives DatePropertyEditor inside a shell against a proxy IPropertyView whose getValue returns
 * the stored field. It checks that typed text moves the calendar and that a restore with no stored
 * value empties the text.
 */
package com.lorridor.ui.inspector.views.geditors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorridor.ui.inspector.IPropertyView;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The graphical date editor: its text and calendar, and a refresh from the stored value of its property.
 */
class DatePropertyEditorTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own shell and editor.
	 */
	private final Shell shell = new Shell(Display.getDefault());
	private final DatePropertyEditor editor = new DatePropertyEditor();
	private Composite comp;
	private String stored = "2024-01-31"; //$NON-NLS-1$

	@BeforeEach
	void open() {
		comp = (Composite) editor.createControl(shell);
		editor.init(dirty -> { });
		// The proxy reads stored at each getValue call and returns null for any other method, so a
		// test can change stored before calling restore.
		editor.setInput((IPropertyView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPropertyView.class }, (p, m, a) -> m.getName().equals("getValue") ? stored : null)); //$NON-NLS-1$
	}

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void aDateInAShorterMonthIsShownFromDay31() {
		((Text) comp.getChildren()[0]).setText("2024-04-15"); // pasted over "2024-01-31" //$NON-NLS-1$
		final DateTime calendar = (DateTime) comp.getChildren()[2];
		// SWT DateTime counts months from 0, so April reads as 3; day 15 shows the whole typed
		// date is taken, not the 31 from January.
		assertEquals("2024-3-15", calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void noStoredValueShowsEmptyText() {
		stored = null;
		editor.restore();
		assertEquals("", ((Text) comp.getChildren()[0]).getText()); //$NON-NLS-1$
	}
}
