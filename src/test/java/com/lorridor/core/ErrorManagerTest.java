/*
 * Tests the bookkeeping of problem markers. The first test loads the demo project, puts an item
 * out of range, and checks that findProblems reports exactly one new Problem with its component
 * ID, property, message and location. It then checks that the problem goes away while the
 * component is disabled, and that restoring the value brings back the starting set. The second
 * test gives diff the wanted problems, the existing markers by key and an empty list. diff returns
 * the keys of markers to drop and fills the list with the problems that still need a marker.
 */
package com.lorridor.core;

import static org.junit.jupiter.api.Assertions.*;

import com.lorridor.core.ProjectManager.ErrorManager;
import com.lorridor.core.ProjectManager.ErrorManager.Problem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/**
 * The bookkeeping of the problem markers of items in error.
 */
class ErrorManagerTest {

	@Test
	void problemsFollowTheItemsAndTheComponentState() throws Exception {
		final ProjectPE project = new ProjectPE(new File("example/DemoProject/" + ProjectPE.FILE_NAME)); //$NON-NLS-1$
		project.load();
		final Set<Problem> before = ErrorManager.findProblems(project);
		final Bean ad1 = project.getBeansCopy().get(0);
		ad1.findBySymbol("Resolution").setText("20"); //$NON-NLS-1$ //$NON-NLS-2$

		final Set<Problem> after = ErrorManager.findProblems(project);
		// Comparing the two sets, and the removeAll below, rely on Problem comparing by value,
		// since each findProblems call builds new Problem objects.
		assertEquals(before.size() + 1, after.size());
		after.removeAll(before);
		final Problem p = after.iterator().next();
		assertEquals(ad1.getCompID(), p.componentID);
		assertEquals("Resolution", p.propertyID); //$NON-NLS-1$
		assertEquals("Value out of range 8..16", p.message); //$NON-NLS-1$
		assertEquals("AD1: Resolution [bits]", p.location); //$NON-NLS-1$

		// A disabled component's items are not reported, so the problem disappears without its
		// value changing.
		ad1.setComponentEnabled(false);
		assertFalse(ErrorManager.findProblems(project).contains(p));
		ad1.setComponentEnabled(true);
		ad1.findBySymbol("Resolution").setText("16"); //$NON-NLS-1$ //$NON-NLS-2$
		// 16 lies inside 8..16, so the set matches the starting one again.
		assertEquals(before, ErrorManager.findProblems(project));
	}

	@Test
	void diffKeepsShownProblemsAndDropsStaleDuplicateAndForeignMarkers() {
		final Problem kept = new Problem(4, "Resolution", "Value out of range 8..16", "AD1: Resolution [bits]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final Problem mended = new Problem(4, "SampleTime", "Too short", "AD1: Sample time"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final Problem changedText = new Problem(4, "Resolution", "Invalid number: x", "AD1: Resolution [bits]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final Problem added = new Problem(5, "Channel", "Value out of range 0..3", "AS1: Channel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final Map<String, Problem> existing = new LinkedHashMap<String, Problem>();
		existing.put("m1", kept); //$NON-NLS-1$
		existing.put("m2", mended); //$NON-NLS-1$
		// An equal copy of kept under a second key; only m1 keeps the shown problem, so m3 comes
		// back as obsolete.
		existing.put("m3", new Problem(4, "Resolution", "Value out of range 8..16", "AD1: Resolution [bits]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// A marker with no problem at all is expected among the obsolete keys.
		existing.put("m4", null); //$NON-NLS-1$
		// Same property and location as changedText, but another message, so it is not reused.
		existing.put("m5", new Problem(4, "Resolution", "Old text", "AD1: Resolution [bits]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		final List<Problem> toCreate = new ArrayList<Problem>();

		// Expected: m1 is kept, while m2, m3, m4 and m5 come back in map order. changedText and
		// added have no matching marker, so they go to toCreate.
		final List<String> obsolete = ErrorManager.diff(Arrays.asList(kept, changedText, added), existing, toCreate);
		assertEquals(Arrays.asList("m2", "m3", "m4", "m5"), obsolete); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(Arrays.asList(changedText, added), toCreate);
	}
}
