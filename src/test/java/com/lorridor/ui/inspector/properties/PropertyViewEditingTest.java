/*
 * Builds a one-component PE project from inline XML, with the frozen flag as a parameter, turns
 * its Properties list into PropertyViews, and drives the views' editing calls: setValue by text
 * (returning whether the value was accepted), setValueIndex, setExtraValue, temporary UI values
 * and format-mode cycling. Each test checks the outcome both on the view (getValue, getStatus,
 * isReadOnly) and on the model item's text and the project's dirty flag. Every test must call load
 * first; load replaces the project and refills the shared view map.
 */
package com.lorridor.ui.inspector.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.AddrItem;
import com.lorridor.core.items.CommonStrings;
import com.lorridor.ui.inspector.IPropertyView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The first commit's cell-edit pipeline of {@link PropertyView} (set by text, by index, by extra value, refused
 * values) for each family of view types, on the items of a PE project read from XML.
 */
class PropertyViewEditingTest {

	/**
	 * Limits are chosen for boundary checks: Name accepts 1..8 characters, Int 8..16 with an
	 * automatic value of 40, Real 0.5..100, Addr 0..0xFFFF in RAM or Flash, and the list Ch 1..3
	 * entries.
	 */
	private static final String ITEMS = "<StringPred symbol='Name' value='UART0' minLength='1' maxLength='8'>"
			+ "<recommended text='UART0'/><recommended text='LPUART0'/></StringPred>"
			+ "<FileItem symbol='File' value='a.h'/><DateItem symbol='Date' value='2024-01-15'/>"
			+ "<TimeItem symbol='Time' value='12:30:00'/><StringPred symbol='Fixed' value='x' readOnly='yes'/>"
			+ "<IntegerItem symbol='Int' value='12' min='8' max='16' radixes='DEC,HEX' auto='40'/>"
			+ "<IntegerItem symbol='Hex' value='0x1' radix='HEX' radixes='HEX'/>"
			+ "<RealItem symbol='Real' value='2.5' min='0.5' max='100'/>"
			+ "<AddrItem symbol='Addr' value='0x100' radix='HEX' min='0' max='0xFFFF' area='RAM' areas='RAM,Flash'/>"
			+ "<EnumPred symbol='Mode' value='slow'><value text='slow' ui='Slow mode'/><value text='fast'/></EnumPred>"
			+ "<EnumItem symbol='Prio' value='low' customValues='yes'><value text='low'/><value text='high'/></EnumItem>"
			+ "<BoolGroupItem symbol='Irq' value='yes'><IntegerItem symbol='Level' value='1'/></BoolGroupItem>"
			+ "<StringListItem symbol='Lines'><line>a</line></StringListItem>"
			+ "<ListItem symbol='Ch' value='1' min='1' max='3'><template><StringPred symbol='Pin' value='P0'/></template></ListItem>"
			+ "<RunXtrnDllItem symbol='Expr' value='1+1' library='calc' function='Evaluate'/>";

	private ProjectPE project;
	/**
	 * Final and reused across loads, which is why load clears it first.
	 */
	private final Map<String, PropertyView> views = new HashMap<String, PropertyView>();

	private void load(boolean frozen) throws Exception {
		// The frozen argument becomes the project's frozen attribute; load(true) makes every view
		// read-only.
		String xml = "<peproject mode='1' frozen='" + frozen + "' nextId='10'>"
				+ "<component id='3' name='C1' type='T' lightErrorSupport='true' lightErrorsIgnored='true'>"
				+ "<list id='Properties' name='Properties'>" + ITEMS + "</list></component></peproject>";
		project = new ProjectPE(new File("EditingTest", ProjectPE.FILE_NAME)); //$NON-NLS-1$
		// The project content is read from this in-memory stream.
		project.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Ensures every entry belongs to the project just loaded.
		views.clear();
		// The first component's first list, the only one in the XML.
		collect(PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(),
				project.getBeans().get(0).getInspLists().get(0).getChildren(), 0));
	}

	private void collect(IPropertyView[] props) {
		for (IPropertyView p : props) {
			views.put(p.getID(), (PropertyView) p);
			collect(((PropertyView) p).getChildrenInternal().toArray(new IPropertyView[0]));
		}
	}

	/**
	 * Reads the model item's text, not the view's value, so tests can tell what was written from
	 * what is only shown.
	 */
	private String text(String symbol) {
		return views.get(symbol).getRealProperty().getText();
	}

	@Test
	void textFileDateAndTimeAreWrittenAsText() throws Exception {
		load(false);
		PropertyView name = views.get("Name");
		assertArrayEquals(new String[] { "UART0", "LPUART0" }, name.getAllPossibleValues()); // Ctrl+Space proposals
		// An empty string is below minLength 1, and TOO_LONG_NAME has 13 characters, over
		// maxLength 8; both are refused and neither changes the model text nor dirties the
		// project.
		assertFalse(name.setValue(""));
		assertFalse(name.setValue("TOO_LONG_NAME"));
		assertEquals("UART0", text("Name"));
		assertFalse(project.isDirty(), "a refused value changes nothing");
		assertTrue(name.setValue("LPUART0"));
		assertTrue(project.isDirty());
		assertTrue(views.get("File").setValue("inc/b.h"));
		assertTrue(views.get("Date").setValue("2024-02-29"));
		assertTrue(views.get("Time").setValue("13:30:00"));
		assertEquals(0, views.get("Date").getStatus() + views.get("Time").getStatus());
		assertEquals("inc/b.h", views.get("File").getValue());
		// shown at once while the model write runs, then replaced by the model value
		name.setTemporaryUIValue("typed");
		assertEquals("typed", name.getValue());
		name.saveOldValue();
		assertEquals("LPUART0", name.getValue());
	}

	@Test
	void numbersCheckTheirRangeAndCycleTheirRadix() throws Exception {
		load(false);
		PropertyView i = views.get("Int");
		// 17 is one above max 16.
		assertFalse(i.setValue("17"));
		// An array so the lambda can increment a counter from an effectively final variable.
		final int[] notified = { 0 };
		i.addModificationListener(() -> notified[0]++);
		assertTrue(i.setValue("16"));
		// Pumps the SWT event queue up to 100 times with 20 ms pauses, about 2 s, and stops as
		// soon as the listener has run.
		for (int n = 0; n < 100 && notified[0] == 0; n++) { // the listeners are told on the UI thread
			while (Display.getDefault().readAndDispatch());
			Thread.sleep(20);
		}
		assertEquals(1, notified[0], "dependent views hear of the new value");
		assertTrue(i.isNextFormatModeEnabled());
		// Hex lists one radix only, so it has no next format mode.
		assertFalse(views.get("Hex").isNextFormatModeEnabled());
		// Switching 16 to the next radix shows it as 0x10; the second switch after 0xF returns to
		// decimal, showing 15, because radixes lists only DEC and HEX.
		i.nextFormatMode();
		assertEquals(3, i.getCurentFormatMode());
		assertEquals("0x10", i.getValue());
		assertTrue(i.setValue("0xF"));
		i.nextFormatMode(); // only DEC and HEX are enabled
		assertEquals("15", i.getValue());
		// the automatic value skips the range check
		i.setValue(CommonStrings.AUTOMATIC_ITEM_VALUE);
		assertTrue(i.isPropertyModelIsAutomatic());
		assertEquals("40", i.getValue());

		PropertyView real = views.get("Real");
		// abc is not a number and 100.5 exceeds max 100; a real item reports format mode -1.
		assertFalse(real.setValue("abc"));
		assertFalse(real.setValue("100.5"));
		assertTrue(real.setValue("12.5"));
		assertEquals("12.5", real.getValue());
		assertEquals(-1, real.getCurentFormatMode());

		PropertyView addr = views.get("Addr");
		// 0x10000 is 65536, one above max 0xFFFF, so it is refused and the area stays RAM.
		assertFalse(addr.setValue("Flash.0x10000"));
		assertEquals("RAM", ((AddrItem) addr.getRealProperty()).getArea(), "a refused value keeps the area");
		assertTrue(addr.setValue("Flash.0x200"));
		assertEquals("Flash.0x200", addr.getValue());
		// An address without an area prefix is accepted and shown without one.
		assertTrue(addr.setValue("0x300"));
		assertEquals("0x300", addr.getValue());
	}

	@Test
	void dropDownsAreSetByIndexAndCustomValueByText() throws Exception {
		load(false);
		PropertyView mode = views.get("Mode");
		// The rebuilt list shows the ui attribute where one exists, Slow mode, and the plain text
		// otherwise, fast.
		mode.setAllPossibleValues(null); // as the combo cell editor does: the list is rebuilt with the UI texts
		assertArrayEquals(new String[] { "Slow mode", "fast" }, mode.getAllPossibleValues());
		assertEquals(0, mode.getValueIndex());
		// The temporary index changes what the view shows and its index, while the model text
		// stays slow.
		mode.setTemporaryUIValue(Integer.valueOf(1));
		assertEquals("fast", mode.getValue());
		assertEquals(1, mode.getValueIndex());
		assertEquals("slow", text("Mode"));
		// setValueIndex writes the model text, not the UI text shown in the list.
		mode.setValueIndex(1);
		assertEquals("fast", text("Mode"));
		mode.setValueIndex(0); // the UI text goes back to the model text
		assertEquals("slow", text("Mode"));
		// Index 5 is past the two values: the model text becomes empty and the item goes into
		// error.
		mode.setValueIndex(5);
		assertEquals("", text("Mode"));
		assertEquals(1, mode.getStatus());

		PropertyView prio = views.get("Prio");
		// customValues='yes' lets a value outside the list be entered.
		assertTrue(prio.isAbleOverrideValue());
		// The prefix marks a custom entry; the text after it, 7, becomes extra value 0 and the
		// shown value, with no error.
		assertTrue(prio.setValue(CommonStrings.CUSTOM_VALUE_PREFIX + "7")); // as the list editor's custom field does
		assertEquals("7", prio.getExtraValue(0));
		assertEquals("7", prio.getValue());
		assertEquals(0, prio.getStatus());
		// The list is fetched first, as the editor would, before choosing by index; choosing a
		// listed value clears the custom extra value.
		prio.getAllPossibleValues();
		prio.setValueIndex(1);
		assertNull(prio.getExtraValue(0));

		// a yes/no group expands on yes and collapses on no, its items follow it
		PropertyView irq = views.get("Irq");
		irq.getAllPossibleValues();
		// Index 1 returns 2 and makes the group's Level item read-only; index 0 returns 1 and
		// makes Level editable again.
		irq.setValueIndex(1);
		assertEquals(2, irq.shouldCollapseExpand());
		assertTrue(views.get("Level").isReadOnly());
		irq.setValueIndex(0);
		assertEquals(1, irq.shouldCollapseExpand());
		assertFalse(views.get("Level").isReadOnly());
		// A non-group drop-down asks for neither expanding nor collapsing.
		assertEquals(0, mode.shouldCollapseExpand());
	}

	@Test
	void listsAreSetByCountAndByLines() throws Exception {
		load(false);
		PropertyView ch = views.get("Ch");
		// 4 is above max 3 and 0 below min 1; 3 adds entries up to Pin_2.
		assertFalse(ch.setValue("4"));
		assertFalse(ch.setValue("0"));
		assertTrue(ch.setValue("3"));
		assertEquals(3, ch.getChildren().length);
		assertEquals("Pin_2", ch.getChildren()[2].getID());

		PropertyView lines = views.get("Lines");
		// The lines are joined with newlines in the model text, and the write dirties the project.
		lines.setExtraValue(new String[] { "a", "b", "c" });
		assertArrayEquals(new String[] { "a", "b", "c" }, (String[]) lines.getExtraValue(0));
		assertEquals("a\nb\nc", text("Lines"));
		assertTrue(project.isDirty());
	}

	@Test
	void externalLibraryRunsOnItsOwnThread() throws Exception {
		load(false);
		PropertyView expr = views.get("Expr");
		// At load the library has already evaluated 1+1.
		assertEquals("2", expr.getInspectorMessage());
		assertTrue(expr.setValue("0x10 + 1")); // returns before the library has run
		// Polls up to about 2 s for the library's result, 0x10 + 1 = 17.
		for (int i = 0; i < 100 && !"17".equals(expr.getInspectorMessage()); i++)
			Thread.sleep(20);
		assertEquals("17", expr.getInspectorMessage());
		// the "..." button hands the value to the library and gets its result back
		assertEquals("6", expr.setExtraValue("2*3"));
		// An incomplete expression puts the item into error.
		expr.setExtraValue("2+");
		assertEquals(1, expr.getStatus());
	}

	@Test
	void readOnlyDisabledAndFrozenItemsAreNotEditable() throws Exception {
		load(false);
		assertTrue(views.get("Fixed").isReadOnly());
		assertFalse(views.get("Name").isReadOnly());
		// Reloads as frozen; every view is then read-only and a failing assertion names its ID.
		load(true);
		for (PropertyView v : views.values())
			assertTrue(v.isReadOnly(), v.getID());
	}
}
