/*
 * Tests the matching of SearchPropertyDialog without creating the dialog. A Text holding the
 * pattern is written by reflection into the private "pattern" field of
 * FilteredItemsSelectionDialog. The Probe subclass then makes a filter and runs matchItem over
 * three items loaded from inline XML. Names match in normal mode; symbols match only when the
 * debug system property is set.
 */
package com.lorridor.ui.inspector.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.InspList;
import com.lorridor.core.items.InspItem;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.internal.util.PrefUtil;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The filter of the search dialog, with the pattern typed in its text field (the dialog area itself needs
 * the workbench, so the dialog is not created).
 */
class SearchPropertyDialogTest {

	/**
	 * The two visible items share "buffer size" in their names. "Input" appears in one visible and
	 * one invisible name, and the symbols differ from the names.
	 */
	private static final String XML = "<list id='p' name='Properties'>"
			+ "<IntegerItem symbol='RxSize' name='Input buffer size' value='16'/>"
			+ "<IntegerItem symbol='TxSize' name='Output buffer size' value='16'/>"
			+ "<StringPred symbol='Secret' name='Input mask' value='x' visible='no'/>"
			+ "</list>";

	/** Reaches the filter the dialog makes, whose class is visible to subclasses only. */
	private static class Probe extends SearchPropertyDialog {
		Probe(Shell shell, List<InspItem> properties) {
			super(shell, false, properties);
		}

		List<String> matching(List<InspItem> items) {
			// ItemsFilter takes the pattern text when it is constructed, so the field must be set
			// before this call.
			ItemsFilter filter = createFilter();
			List<String> found = new ArrayList<String>();
			for (InspItem item : items)
				if (filter.matchItem(item))
					found.add(item.getSymbol());
			return found;
		}
	}

	private Shell shell;
	private List<InspItem> items;

	@BeforeAll
	static void preferences() {
		// the label provider of the dialog reads the workbench's UI preferences: kept in memory here
		final PreferenceStore store = new PreferenceStore();
		// Replaces the workbench's preference access with the in-memory store, and savePreferences
		// does nothing.
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}

			@Override
			public void savePreferences() {
			}
		});
	}

	@BeforeEach
	void load() throws Exception {
		InspList list = new InspList(null, "p", "Properties");
		list.load(new SAXBuilder().build(new StringReader(XML)).getRootElement());
		items = Arrays.asList(list.getChildren());
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void dispose() {
		// Cleared after each test so that debug mode set by one test does not reach the others.
		System.clearProperty(PEDebug.CDE_DEBUG_PROPERTY);
		shell.dispose();
	}

	private List<String> matching(String pattern) throws Exception {
		Probe dialog = new Probe(shell, items);
		// The Text is a child of the shell, so disposing the shell after the test frees it too.
		Text text = new Text(shell, SWT.NONE);
		text.setText(pattern);
		// The field is declared on FilteredItemsSelectionDialog, so getDeclaredField must be
		// called on that class and not on Probe.
		Field field = FilteredItemsSelectionDialog.class.getDeclaredField("pattern");
		field.setAccessible(true);
		field.set(dialog, text);
		return dialog.matching(items);
	}

	@Test
	void namesMatchButNotSymbolsNorInvisibleItems() throws Exception {
		// Matching ignores case here and leaves out the invisible "Input mask".
		assertEquals(Arrays.asList("RxSize"), matching("input"));
		// The leading * lets the pattern match inside a name.
		assertEquals(Arrays.asList("RxSize", "TxSize"), matching("*buffer"));
		// "Rx" appears only in a symbol, which normal mode does not search.
		assertEquals(Arrays.asList(), matching("Rx"));
	}

	@Test
	void symbolsMatchInDebugMode() throws Exception {
		System.setProperty(PEDebug.CDE_DEBUG_PROPERTY, "true");
		// Symbols now match, but the invisible Secret is still left out.
		assertEquals(Arrays.asList("TxSize"), matching("Tx"));
		assertEquals(Arrays.asList(), matching("Secret"));
	}
}
