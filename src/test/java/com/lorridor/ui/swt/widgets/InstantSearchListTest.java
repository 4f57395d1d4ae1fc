/*
 * Exercises InstantSearchList on its own and as the control of a ComboBoxCellEditorInstantSearch,
 * by setting its text field and firing key, traversal and mouse events straight at its
 * package-visible parts. Typing filters the items into the drop-down tree and highlights a best
 * match. Enter applies the match, Escape restores the prior value, and listeners log each outcome
 * in events. Error icons, tooltips and category grouping are checked in tree mode.
 */
package com.lorridor.ui.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorridor.ui.inspector.views.editors.ComboBoxCellEditorInstantSearch;

class InstantSearchListTest {

	private static final String[] ITEMS = { "UART0", "UART1", "SPI0", "I2C0", "GPIO" };

	private Shell shell;
	/**
	 * Filled by the listeners in the order they fire, so a test can check the exact sequence.
	 */
	private final List<String> events = new ArrayList<String>();

	@BeforeEach
	void setUp() {
		shell = new Shell(Display.getDefault());
		shell.setSize(300, 200);
		shell.open();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	private static void type(InstantSearchList list, String text) {
		list.m_text.setText(text); // as typed: the Modify event searches
	}

	/**
	 * Sends the event straight to the text field's listeners; keyCode carries arrows and detail
	 * the traversal kind.
	 */
	private static void key(InstantSearchList list, int type, int keyCode, int detail) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.detail = detail;
		e.doit = true;
		list.m_text.notifyListeners(type, e);
	}

	/**
	 * Texts of the tree's top-level items: the matches in flat mode, the category rows in tree
	 * mode.
	 */
	private static List<String> shown(InstantSearchList list) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : list.m_tree.getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	private ComboBoxCellEditorInstantSearch cellEditor() {
		// Items are given in ITEMS order, so a value is an index into that array: 2 is SPI0, 1 is
		// UART1.
		ComboBoxCellEditorInstantSearch editor = new ComboBoxCellEditorInstantSearch(shell, ITEMS, null, 0);
		editor.addListener(new ICellEditorListener() {
			public void applyEditorValue() {
				events.add("apply");
			}

			public void cancelEditor() {
				events.add("cancel");
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		});
		editor.activate();
		editor.getControl().setVisible(true); // as the viewer's editor shows it
		return editor;
	}

	@Test
	void typingFiltersAndEnterAppliesTheHighlightedItemAsIndex() {
		ComboBoxCellEditorInstantSearch editor = cellEditor();
		editor.setValue(2);
		InstantSearchList list = (InstantSearchList) editor.getControl();
		assertEquals("SPI0", list.getText());

		// Matching ignores case and looks anywhere in the name: "art" hits UART0 and UART1, and
		// the list drops down.
		type(list, "art");
		assertTrue(list.isDropped());
		assertEquals(List.of("UART0", "UART1"), shown(list));
		assertEquals("UART0", list.m_tree.getSelection()[0].getText()); // first match highlighted
		key(list, SWT.KeyDown, SWT.ARROW_DOWN, 0);
		key(list, SWT.KeyDown, SWT.ARROW_DOWN, 0); // stays on the last row
		assertEquals("UART1", list.m_tree.getSelection()[0].getText());

		// Enter on the highlighted UART1 closes the list, sets the text and the editor value to
		// index 1, and tells listeners to apply once.
		key(list, SWT.DefaultSelection, 0, 0);
		assertFalse(list.isDropped());
		assertEquals("UART1", list.getText());
		assertEquals(1, editor.getValue());
		assertEquals(List.of("apply"), events);
	}

	@Test
	void bestMatchIsPreferredAndEscRestoresTheValue() {
		ComboBoxCellEditorInstantSearch editor = cellEditor();
		editor.setValue(0);
		InstantSearchList list = (InstantSearchList) editor.getControl();
		type(list, "i");
		// Matches keep item order, but the highlight goes to I2C0 because it starts with "i",
		// ahead of SPI0 and GPIO, which only contain it.
		assertEquals(List.of("SPI0", "I2C0", "GPIO"), shown(list));
		assertEquals("I2C0", list.m_tree.getSelection()[0].getText()); // starts with "i"
		type(list, "gpio");
		assertEquals("GPIO", list.m_tree.getSelection()[0].getText()); // equal, ignoring case

		// Escape, sent as a traversal, closes the list, restores the text and index from before
		// typing and reports a cancel, not an apply.
		key(list, SWT.Traverse, 0, SWT.TRAVERSE_ESCAPE);
		assertFalse(list.isDropped());
		assertEquals("UART0", list.getText());
		assertEquals(0, editor.getValue());
		assertEquals(List.of("cancel"), events);
	}

	@Test
	void noMatchCancelsUnlessCustomValuesAreAllowed() {
		InstantSearchList list = new InstantSearchList(shell, SWT.NONE);
		list.addRange(ITEMS);
		list.setText("SPI0");
		type(list, "xyz");
		assertFalse(list.isDropped()); // nothing to show
		key(list, SWT.DefaultSelection, 0, 0);
		assertEquals("SPI0", list.getText());

		list.setAllowCustomValue(true);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				events.add("selected " + e.text);
			}
		});
		type(list, "uart");
		assertEquals(0, list.m_tree.getSelection().length); // custom values: no automatic highlight
		// With custom values allowed, Enter takes the typed text itself and reports it in the
		// selection event's text.
		key(list, SWT.DefaultSelection, 0, 0);
		assertEquals("uart", list.getText());
		assertEquals(List.of("selected uart"), events);
	}

	@Test
	void buttonOpensAllItemsAndReselectingTellsTheReselectListeners() {
		InstantSearchList list = new InstantSearchList(shell, SWT.READ_ONLY);
		list.addRange(ITEMS);
		list.setSelection("I2C0");
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				events.add("selected " + e.text);
			}
		});
		list.addReselectItemValueListener(e -> events.add("reselected " + e.text));

		// Pressing the button shows every item unfiltered and highlights the current one, I2C0.
		list.m_dropDownBtn.notifyListeners(SWT.MouseDown, new Event());
		assertEquals(List.of(ITEMS), shown(list));
		assertEquals("I2C0", list.m_tree.getSelection()[0].getText());
		// Enter on the item that is already selected goes to the reselect listeners, not the
		// selection listeners.
		key(list, SWT.DefaultSelection, 0, 0);
		key(list, SWT.KeyDown, SWT.ARROW_UP, 0); // opens the list again
		// The second arrow moves the highlight from I2C0 up to SPI0, so the next Enter is a real
		// selection.
		key(list, SWT.KeyDown, SWT.ARROW_UP, 0);
		key(list, SWT.DefaultSelection, 0, 0);
		assertEquals(List.of("reselected I2C0", "selected SPI0"), events);
		assertEquals("SPI0", list.getText());
	}

	@Test
	void errorItemsAndCategories() {
		Image error = new Image(shell.getDisplay(), 16, 16);
		try {
			InstantSearchList list = new InstantSearchList(shell, SWT.NONE);
			list.addRange(ITEMS);
			Hashtable<String, String> errors = new Hashtable<String, String>();
			errors.put("SPI0", "SPI0 is used by another component");
			list.setErrorItems(errors, error);
			list.addItemToolTip("SPI0", errors.get("SPI0"));
			// Names starting with UART fall in Serial; returning null sends the rest to
			// DEFAULT_CATEGORY, which comes after Serial in getCategories.
			list.setClassifier(item -> item.startsWith("UART") ? "Serial" : null);
			assertArrayEquals(new String[] { "Serial", InstantSearchList.DEFAULT_CATEGORY }, list.getCategories());
			assertArrayEquals(new String[] { "SPI0", "I2C0", "GPIO" }, list.getItems(InstantSearchList.DEFAULT_CATEGORY));

			list.setShowTree(true);
			// In tree mode "0" matches UART0 under Serial and SPI0 and I2C0 under the default
			// category; GPIO has no 0 and UART1 drops out.
			type(list, "0");
			TreeItem[] categories = list.m_tree.getItems();
			assertEquals(2, categories.length);
			assertTrue(categories[0].getExpanded() && categories[1].getExpanded()); // expanded on search
			TreeItem spi = categories[1].getItem(0);
			assertEquals("SPI0", spi.getText());
			assertSame(error, spi.getImage());
			assertNull(categories[1].getItem(1).getImage());

			// Setting the text to an item with a tooltip puts that tooltip on the text field.
			list.setText("SPI0");
			assertEquals("SPI0 is used by another component", list.m_text.getToolTipText());
		} finally {
			error.dispose();
		}
	}
}
