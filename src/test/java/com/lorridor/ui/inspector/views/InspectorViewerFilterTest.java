/*
 * Builds property views from an XML list with items at levels 0 to 2, one in error and one marked
 * invisible, and asks an InspectorViewerFilter bound to an InspectorHelper whether each passes at
 * the helper's view level. The searched property and items in error pass despite their level. The
 * level set on one helper is picked up by the next, so it is reset after each test.
 */
package com.lorridor.ui.inspector.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.InspList;
import com.lorridor.core.PEApplication;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.properties.PropertyTransformer;
import com.lorridor.ui.inspector.ui.InspectorHelper;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Which properties the view level lets through, and that the level outlives the inspector.
 */
class InspectorViewerFilterTest {

	/**
	 * ExpertInError holds 9 against a range of 0 to 3, so it is in error at level 2.
	 */
	private static final String XML = "<list id='p' name='Properties'>"
			+ "<IntegerItem symbol='Basic' value='1'/>"
			+ "<IntegerItem symbol='Advanced' value='1' level='1'/>"
			+ "<IntegerItem symbol='Expert' value='1' level='2'/>"
			+ "<IntegerItem symbol='ExpertInError' value='9' min='0' max='3' level='2'/>"
			+ "<StringPred symbol='Invisible' value='x' visible='no'/>"
			+ "</list>";

	private Shell shell;
	private InspectorHelper inspector;
	private InspectorViewerFilter filter;
	private final Map<String, IPropertyView> views = new HashMap<String, IPropertyView>();

	@BeforeEach
	void create() throws Exception {
		InspList list = new InspList(null, "p", "Properties");
		list.load(new SAXBuilder().build(new StringReader(XML)).getRootElement());
		for (IPropertyView view : PropertyTransformer.getInstance().transformPEProperties(Display.getDefault(),
				list.getChildren(), 0))
			views.put(view.getID(), view);
		shell = new Shell(Display.getDefault());
		inspector = new InspectorHelper(shell);
		filter = new InspectorViewerFilter(inspector);
	}

	@AfterEach
	void dispose() {
		// The level set through setViewLevel outlives the helper, as the second test shows, so it
		// is set back to 0 to keep it from leaking into other tests.
		PEApplication.setItemsLevel((byte) 0);
		shell.dispose();
	}

	private boolean shown(String symbol) {
		return filter.select(inspector.getViewer(), null, views.get(symbol));
	}

	@Test
	void levelHidesHigherItemsUnlessInErrorOrSearched() {
		inspector.setViewLevel((byte) 0);
		assertTrue(shown("Basic"));
		assertFalse(shown("Advanced"));
		assertFalse(shown("Expert"));
		assertFalse(shown("Invisible"));
		assertFalse(filter.select(inspector.getViewer(), null, "not a property"));
		// an error shows the item and lowers its level to the view's for the time being
		assertTrue(shown("ExpertInError"));
		assertEquals(0, views.get("ExpertInError").getVisibilityLevel());
		// A searched property passes although its level 2 is above the view's level.
		filter.setSearchedProperty(views.get("Expert"));
		assertTrue(shown("Expert"));

		inspector.setViewLevel((byte) 1);
		assertTrue(shown("Advanced"));
		assertFalse(shown("Invisible"));
		// Level 3 is above every item's level and also lets through the item marked visible='no'.
		inspector.setViewLevel((byte) 3);
		assertTrue(shown("Invisible"));
	}

	@Test
	void levelIsKeptForTheNextInspector() {
		inspector.setViewLevel((byte) 1);
		assertEquals(1, new InspectorHelper(shell).getViewLevel());
	}
}
