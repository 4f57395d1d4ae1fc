package com.lorridor.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ViewSecondaryIdManagerTest {

	@Test
	void idsAreUniquePerViewAndReleasedWhenTheViewsAreClosed() {
		ViewSecondaryIdManager manager = ViewSecondaryIdManager.getViewSecondaryIdManager();
		assertEquals("1", manager.getSecondaryId("test.view.a"));
		assertEquals("2", manager.getSecondaryId("test.view.a"));
		assertEquals("1", manager.getSecondaryId("test.view.b"));

		manager.closeSecondaryViews("test.view.a");
		assertEquals("1", manager.getSecondaryId("test.view.a"));
		assertEquals("2", manager.getSecondaryId("test.view.b"));
	}
}
