/*
 * Tests ListItem, whose text is its number of entries. Each entry is a copy of the template group
 * with the index appended to its symbols, so entry Chan_1 holds Pin_1. The count must stay between
 * min and max. Removing entries needs reorder='yes'. A save and load through InspList keeps the
 * values of the entries.
 */
package com.lorridor.core.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorridor.core.InspList;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class ListItemTest {

	private static final String XML = "<ListItem symbol='Ch' value='2' min='1' max='3' reorder='yes'>"
			+ "<template><GroupItem symbol='Chan' name='Channel'><IntegerItem symbol='Pin' value='0'/></GroupItem></template>"
			+ "</ListItem>";

	/**
	 * substring(5) takes the index after "Chan_", so entry Chan_2 is matched with Pin_2.
	 */
	private static String pins(ListItem l) {
		StringBuilder sb = new StringBuilder();
		for (InspItem entry : l.getChildren())
			sb.append(entry.getSymbol()).append('=').append(entry.findBySymbol("Pin_" + entry.getSymbol().substring(5)).getText()).append(' ');
		return sb.toString().trim();
	}

	@Test
	void countGrowsAndShrinksFromTheTemplate() throws Exception {
		ListItem l = (ListItem) IntegerItemTest.item(XML);
		assertEquals("Chan_0=0 Chan_1=0", pins(l));
		l.findBySymbol("Pin_1").setText("7");
		// Growing from 2 to 3 keeps the 7 in Chan_1 and appends a fresh template copy holding 0.
		l.setText("3");
		assertEquals("Chan_0=0 Chan_1=7 Chan_2=0", pins(l));
		// A count above max 3 is reported as an error and leaves the three entries in place.
		l.setText("4");
		assertEquals("Number of items must be from 1 to 3", l.getErrorText());
		assertEquals(3, l.getChildren().size());
		l.setText("x");
		assertEquals("Invalid number of items: x", l.getErrorText());
		l.setText("1");
		assertNull(l.getErrorText());
		assertEquals("Chan_0=0", pins(l));
	}

	@Test
	void removeAndMoveEntriesKeepSymbolsInOrder() throws Exception {
		ListItem l = (ListItem) IntegerItemTest.item(XML);
		l.setText("3");
		l.findBySymbol("Pin_2").setText("5");
		// Moving entry 2 to the front renumbers the symbols, so the 5 from Pin_2 now shows under
		// Chan_0.
		l.moveEntry(2, 0);
		assertEquals("Chan_0=5 Chan_1=0 Chan_2=0", pins(l));
		// Index 3 is past the three entries. The two removals that follow bring the count to the
		// min of 1, the next one is refused, and the text follows the count.
		assertEquals(ListItem.REMOVE_BAD_INDEX, l.removeEntry(3));
		assertEquals(0, l.removeEntry(0));
		assertEquals(0, l.removeEntry(0));
		assertEquals(ListItem.REMOVE_AT_MINIMUM, l.removeEntry(0));
		assertEquals("1", l.getText());
		ListItem fixed = (ListItem) IntegerItemTest.item(XML.replace("reorder='yes'", ""));
		assertEquals(ListItem.REMOVE_NOT_ALLOWED, fixed.removeEntry(0));
	}

	@Test
	void entriesSurviveSaveAndLoad() throws Exception {
		InspList list = new InspList(null, "p", "P");
		// The item's own toElement output becomes the list content, so loading it works like
		// loading saved project data.
		list.load(new Element("list").addContent(IntegerItemTest.item(XML).toElement()));
		list.findBySymbol("Pin_1").setText("9");
		Element saved = new Element("list");
		list.save(saved);
		InspList again = new InspList(null, "p", "P");
		again.load(saved);
		ListItem l = (ListItem) again.findBySymbol("Ch");
		assertEquals("Chan_0=0 Chan_1=9", pins(l));
		// Growing after the reload still adds template copies, so the template survives the save.
		l.setText("3");
		assertEquals("Chan_0=0 Chan_1=9 Chan_2=0", pins(l));
	}
}
