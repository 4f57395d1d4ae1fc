/*
 * Uses reflection to check the listed message classes. Every public static String field must hold
 * a text from its bundle: not null, not blank, and not the "NLS missing message" text that
 * Eclipse's NLS puts in for a missing key.
 */
package com.lorridor.ui.inspector;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Every NLS field of the inspector's three message classes, and of the UI messages they use, gets a text from its
 * bundle.
 */
class InspectorStringsTest {

	@ParameterizedTest
	@ValueSource(classes = { InspectorStrings.class, com.lorridor.ui.inspector.ui.Messages.class,
			com.lorridor.ui.inspector.views.geditors.Messages.class, com.lorridor.ui.Messages.class })
	void everyFieldHasItsText(Class<?> messages) throws Exception {
		int count = 0;
		for (Field f : messages.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod) || f.getType() != String.class)
				continue;
			String text = (String) f.get(null);
			assertNotNull(text, f.getName());
			assertFalse(text.startsWith("NLS missing message"), f.getName() + ": " + text);
			assertFalse(text.isBlank(), f.getName());
			count++;
		}
		// A class with no such fields fails, so a wrongly listed class cannot pass by having
		// nothing to check.
		assertTrue(count > 0);
	}
}
