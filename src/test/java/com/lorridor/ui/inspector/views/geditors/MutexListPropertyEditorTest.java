/*
 * Loads the example project's StopBits property of AS1, sets a custom value, then picks option
 * index 1 and deselects the custom radio button in a MutexListPropertyEditor. It checks that the
 * value stays "2" and that extra value 0 is null.
 */
package com.lorridor.ui.inspector.views.geditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorridor.core.items.CommonStrings;
import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The radio list editor with its custom value, on the example's AS1 stop bits.
 */
class MutexListPropertyEditorTest {

	@Test
	void leavingTheCustomValueKeepsThePickedOption() throws Exception {
		final Shell shell = new Shell(Display.getDefault());
		try {
			final IPropertyView stopBits = MultilineTextPropertyEditorTest.as1("StopBits"); //$NON-NLS-1$
			stopBits.setValue(CommonStrings.CUSTOM_VALUE_PREFIX + "3"); //$NON-NLS-1$
			final MutexListPropertyEditor editor = new MutexListPropertyEditor();
			editor.createControl(shell);
			editor.setInput(stopBits);
			stopBits.setValueIndex(1); // the user picks "2", then the custom radio is deselected
			// The custom option's button is the one whose DATA_ENUM_INDEX data is -1; clearing it
			// and sending Selection mimics a radio button losing its check.
			for (Control c : editor.fButtonComp.getChildren())
				if (c instanceof Button && Integer.valueOf(-1).equals(c.getData(MutexListPropertyEditor.DATA_ENUM_INDEX))) {
					((Button) c).setSelection(false);
					c.notifyListeners(SWT.Selection, new Event());
				}
			assertEquals("2", stopBits.getValue()); //$NON-NLS-1$
			assertNull(stopBits.getExtraValue(0));
		} finally {
			shell.dispose();
		}
	}
}
