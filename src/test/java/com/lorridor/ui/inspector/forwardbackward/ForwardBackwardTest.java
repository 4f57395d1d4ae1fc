/*
 * Tests the ForwardBackward history. getPrevious and getNext move with true and only peek with
 * false, and moving past either end throws IllegalArgumentException. Putting a new element drops
 * the entries ahead, while putting the current one again keeps them. Entries whose objects were
 * garbage collected are skipped. Separate String objects are made so that assertSame checks the
 * very objects put.
 */
package com.lorridor.ui.inspector.forwardbackward;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

class ForwardBackwardTest {

	@Test
	void backForwardPeekAndTruncation() {
		ForwardBackward<String> history = new ForwardBackward<String>();
		String a = new String("A"), b = new String("B"), c = new String("C"), d = new String("D");
		assertFalse(history.hasPrevious());
		history.put(a);
		history.put(b);
		history.put(c);
		assertFalse(history.hasNext());
		// At the end, moving forward throws instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> history.getNext(true));

		// With false the previous element is returned but the position stays on C.
		assertSame(b, history.getPrevious(false));
		assertSame(c, history.getActual());
		assertSame(b, history.getPrevious(true));
		assertSame(a, history.getPrevious(true));
		assertFalse(history.hasPrevious());
		assertSame(b, history.getNext(true));
		assertTrue(history.hasNext());

		// putting the actual element again keeps what lies ahead
		history.put(b);
		assertSame(c, history.getNext(false));
		// a new element drops it
		history.put(d);
		assertFalse(history.hasNext());
		// D replaced C, so the history now reads A, B, D.
		assertSame(b, history.getPrevious(true));
		assertSame(a, history.getPrevious(true));
		assertSame(b, history.getNext(true));
		assertSame(d, history.getNext(true));
	}

	@Test
	void collectedEntryIsSkipped() throws InterruptedException {
		ForwardBackward<Object> history = new ForwardBackward<Object>();
		Object a = new Object(), c = new Object();
		history.put(a);
		WeakReference<Object> collected = putTransient(history);
		history.put(a);
		history.put(c);
		// Up to 50 collections with 20 ms pauses, stopping once the weak reference is cleared.
		for (int i = 0; i < 50 && collected.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		// all weak references to an object are cleared at once, so the history's entry is gone too
		assumeTrue(collected.get() == null, "the garbage collector kept the entry");

		// [A, collected, A, C]: from the second A neither the gap nor the repeated A counts as previous
		assertSame(a, history.getPrevious(false));
		assertSame(c, history.getActual());
		assertSame(a, history.getPrevious(true));
		assertFalse(history.hasPrevious());
		// At the first entry, moving back throws.
		assertThrows(IllegalArgumentException.class, () -> history.getPrevious(true));
		assertSame(c, history.getNext(true));
		// From the first A, moving forward skipped both the gap and the repeated A. Moving back
		// again lands on an A with nothing before it.
		assertSame(a, history.getPrevious(true));
		assertFalse(history.hasPrevious());
	}

	/**
	 * The object is created in a separate method so no variable in the test keeps it. After
	 * return, only the history and the returned WeakReference refer to it.
	 */
	private static WeakReference<Object> putTransient(ForwardBackward<Object> history) {
		Object transientEntry = new Object();
		history.put(transientEntry);
		return new WeakReference<Object>(transientEntry);
	}
}
