/*
 * Checks that the instant-search combo cell editor, given no items, turns the index 0 into the
 * value -1 and an empty text.
 */
package com.lorridor.ui.inspector.views.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The instant-search combo cell editor, whose value is an item index.
 */
class ComboBoxCellEditorInstantSearchTest {

	@Test
	void anIndexWithNoItemsGivesEmptyText() {
		final Shell shell = new Shell(Display.getDefault());
		try {
			// The editor is built on an empty item array, so every index is out of range.
			final ComboBoxCellEditorInstantSearch editor = new ComboBoxCellEditorInstantSearch(shell, new String[0], null, 0);
			editor.setValue(Integer.valueOf(0));
			assertEquals(-1, editor.getValue());
			assertEquals("", editor.getText()); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}
}
