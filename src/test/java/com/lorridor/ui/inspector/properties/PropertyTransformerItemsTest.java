/*
 * Parses a fixed item XML into an InspList, runs its children through the PropertyTransformer
 * singleton, and indexes every resulting PropertyView, nested ones included, by ID before each
 * test. The tests then check how each item class and its attributes show up as view type codes,
 * drop-down values, error values, number constraints and error statuses. Because @BeforeEach
 * rebuilds both the list and the map, a test that edits an item (Mode, Expr) cannot affect the
 * next one.
 */
package com.lorridor.ui.inspector.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.InspList;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintFile;
import com.lorridor.ui.inspector.properties.constraints.PropertyConstraintNumber;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The first commit's transformer over an item tree loaded from the item XML format.
 */
class PropertyTransformerItemsTest {

	/**
	 * One item of most item classes, with attributes that trigger edge cases: Free's value lies
	 * outside 0..10 but acceptOutside='yes', Date names a day February does not have, turbo and
	 * off carry error and unavailable statuses, and the ListItem's value='2' asks for two template
	 * copies.
	 */
	private static final String XML = "<list id='p' name='Properties'>"
			+ "<IntegerItem symbol='Baud' value='9600' min='300' max='115200'/>"
			+ "<IntegerItem symbol='Free' value='-5' min='0' max='10' acceptOutside='yes'/>"
			+ "<AddrItem symbol='Addr' value='0x1000' radix='HEX' area='Flash' areas='Flash,RAM'/>"
			+ "<RealItem symbol='Freq' value='1.5' min='0' max='10'/>"
			+ "<StringPred symbol='Name' value='abc' maxLength='8'/>"
			+ "<StringListItem symbol='Lines'><line>a</line><line>b</line></StringListItem>"
			+ "<EnumPred symbol='Mode' value='fast'><value text='slow'/><value text='fast'/>"
			+ "<value text='turbo' status='error' error='not on this CPU'/><value text='off' status='unavailable' description='gone'/></EnumPred>"
			+ "<BoolGroupItem symbol='Irq' value='yes'><IntegerItem symbol='Prio' value='1'/></BoolGroupItem>"
			+ "<BoolItem symbol='Flag' value='no'/>"
			+ "<ListItem symbol='Pins' value='2' min='1' max='4'><template><StringPred symbol='Pin' value='PTA0'/></template></ListItem>"
			+ "<InPEinvisibleGroupPred symbol='Hidden'><StringPred symbol='Inner' value='x'/></InPEinvisibleGroupPred>"
			+ "<GroupItem symbol='Grp'><DateItem symbol='Date' value='2024-02-30'/><TimeItem symbol='Time' value='12:00:00'/></GroupItem>"
			+ "<FileItem symbol='File'/><DirectoryItem symbol='Dir'/><BtmpFileItem symbol='Bmp' value='a.bmp'/>"
			+ "<CompilerSelectionItem symbol='Cc' value='GCC'><compiler name='GCC'/><compiler name='IAR'/></CompilerSelectionItem>"
			+ "<RunXtrnDllItem symbol='Expr' library='calc' function='Evaluate'/><CustomItem symbol='Cust'/>"
			+ "<GlobalItem symbol='Glob'/><StringPred symbol='Edited' editor='my.editor'/>"
			+ "</list>";

	/**
	 * Kept so the error tests can query the model side directly, not only through the views.
	 */
	private InspList list;
	/**
	 * Keyed by view ID, which the tests look up by item symbol; a duplicate ID would overwrite the
	 * earlier view.
	 */
	private Map<String, PropertyView> views;

	@BeforeEach
	void load() throws Exception {
		Element e = new SAXBuilder().build(new StringReader(XML)).getRootElement();
		// The list has no owning component here, only the ID and name matching the XML root.
		list = new InspList(null, "p", "Properties");
		list.load(e);
		IPropertyView[] top = PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(),
				list.getChildren(), 0);
		views = new HashMap<String, PropertyView>();
		collect(top);
	}

	/**
	 * Depth-first walk over getChildrenInternal, so nested views such as Prio, Date, Time and
	 * Pin_1 can be looked up as directly as top-level ones.
	 */
	private void collect(IPropertyView[] props) {
		for (IPropertyView p : props) {
			views.put(p.getID(), (PropertyView) p);
			collect(((PropertyView) p).getChildrenInternal().toArray(new IPropertyView[0]));
		}
	}

	/**
	 * Throws NullPointerException if the symbol was never collected, which fails the calling test.
	 */
	private int type(String symbol) {
		return views.get(symbol).getPropertyViewType();
	}

	@Test
	void viewTypesFollowItemClasses() {
		// Paired by index with types below; both arrays hold 21 entries.
		String[] symbols = { "Baud", "Addr", "Freq", "Name", "Lines", "Mode", "Irq", "Flag", "Pins", "Hidden", "Grp",
				"Date", "Time", "File", "Dir", "Bmp", "Cc", "Expr", "Cust", "Glob", "Edited" };
		// Several classes share a code: Mode, Irq, Flag and Cc get 6, File and Bmp get 2, Grp and
		// Glob get 8, and the StringPred with an editor attribute gets Cust's 15 rather than
		// Name's 0.
		int[] types = { 1, 14, 12, 0, 11, 6, 6, 6, 9, 16, 8, 4, 5, 2, 3, 2, 6, 13, 15, 8, 15 };
		for (int i = 0; i < symbols.length; i++)
			assertEquals(types[i], type(symbols[i]), symbols[i]);
		// the invisible group's item is flattened into the top level list
		assertTrue(views.get("Inner").getParent() == null);
		// value='2' yields two child views, the second named after the template symbol with suffix
		// _1.
		assertEquals(2, views.get("Pins").getChildrenInternal().size());
		assertEquals("Pin_1", views.get("Pins").getChildrenInternal().get(1).getID());
		// The shown value joins the item's area and address with a dot.
		assertEquals("Flash.0x1000", views.get("Addr").getValue());
		// The mask comes from the item class alone, since the XML gives Bmp no mask attribute.
		assertArrayEquals(new String[] { "*.bmp" },
				((PropertyConstraintFile) views.get("Bmp").getPropertyConstraints()[0]).getFileMask());
	}

	@Test
	void dropDownValuesAndErrorValues() {
		PropertyView mode = views.get("Mode");
		// Values with error or unavailable status stay in the list; the error map below collects
		// only those two, taking turbo's error text and off's description.
		assertArrayEquals(new String[] { "slow", "fast", "turbo", "off" }, mode.getAllPossibleValues());
		assertEquals("not on this CPU", mode.getErrorValues().get("turbo"));
		assertEquals("gone", mode.getErrorValues().get("off"));
		assertEquals(2, mode.getErrorValues().size());
		// Index 1 is the position of the current value fast in the list above.
		assertEquals(1, mode.getValueIndex());
		// The boolean item gets yes and no although its XML lists no values.
		assertArrayEquals(new String[] { "yes", "no" }, views.get("Flag").getAllPossibleValues());
		assertArrayEquals(new String[] { "GCC", "IAR" }, views.get("Cc").getAllPossibleValues());
		// selecting a value that cannot be selected puts the item in error
		mode.getRealProperty().setText("turbo");
		assertEquals(1, mode.getStatus());
		assertEquals("not on this CPU", mode.getRealProperty().getErrorText());
	}

	@Test
	void constraintsFollowTheItems() {
		PropertyView baud = views.get("Baud");
		PropertyConstraintNumber c = (PropertyConstraintNumber) baud.getPropertyConstraints()[0];
		assertEquals(BigInteger.valueOf(300), c.getMinValue());
		// With acceptOutside the view has no constraint array at all (null, not empty).
		assertNull(views.get("Free").getPropertyConstraints());
		// The list's count constraint is built from its min and max, 1..4.
		PropertyConstraintNumber count = (PropertyConstraintNumber) views.get("Pins").getPropertyConstraints()[0];
		assertEquals(BigInteger.ONE, count.getMinValue());
		assertEquals(BigInteger.valueOf(4), count.getMaxValue());
	}

	@Test
	void errorStatusOfItems() {
		// -5 lies outside 0..10, yet acceptOutside keeps the status at 0.
		assertEquals(0, views.get("Free").getStatus());
		assertEquals(1, views.get("Date").getStatus());
		assertEquals(0, views.get("Time").getStatus());
		// The group reports its Date child's error through its sub-item status.
		assertEquals(1, views.get("Grp").getStatusSubItems());
		// Before Expr is edited, the list reports one error child.
		assertEquals(1, list.getErrorChildren().size());
		// An incomplete expression makes the external-library item fail, so the flat filtered walk
		// then finds two items.
		views.get("Expr").getRealProperty().setText("2+");
		assertEquals(1, views.get("Expr").getStatus());
		assertEquals(2, list.getChildrenFlat(new InspList.FilterErrorItemsDebug(), true).size());
	}
}
