/*
 * Checks how HtmlStyledText turns a small HTML subset into plain text with SWT style ranges. The
 * cases cover whitespace collapse, entities, paragraph, line-break and list tags, bold, italic and
 * underline, and one foreground colour set through setBlack.
 */
package com.lorridor.ui.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class HtmlStyledTextTest {

	/**
	 * Renders each range as [covered text|fontStyle], adding u when underlined, so a whole range
	 * list compares as one string.
	 */
	private static String describe(String text, StyleRange[] ranges) {
		StringBuilder sb = new StringBuilder();
		for (StyleRange r : ranges) {
			sb.append('[').append(text, r.start, r.start + r.length).append('|').append(r.fontStyle)
					.append(r.underline ? "u" : "").append(']');
		}
		return sb.toString();
	}

	@Test
	void tagsBecomeStylesAndLineBreaks() {
		HtmlStyledText html = new HtmlStyledText(Display.getDefault());
		// Tags match in any letter case, and an unknown entity and a lone < are kept as written.
		// Paragraphs are parted by a blank line, with none after the last.
		html.setText("<P>Counter   <b>input\n clock &amp; <i>prescaler</i></b> </p><p>Range:<br/>0 &lt; x &gt; 9&#33; "
				+ "a < b &unknown; <STRONG>end</STRONG></p>\n");
		String text = html.toPlainText();
		assertEquals("Counter input clock & prescaler\n\nRange:\n0 < x > 9! a < b &unknown; end", text);
		assertEquals("[input clock & |" + SWT.BOLD + "][prescaler|" + (SWT.BOLD | SWT.ITALIC) + "][end|" + SWT.BOLD + "]",
				describe(text, html.getStyleRanges()));
	}

	@Test
	void blackColoursThePlainTextAndTrailingSpaceIsCut() {
		Color black = Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		HtmlStyledText html = new HtmlStyledText(Display.getDefault());
		html.setBlack(black);
		html.setText("<ul><li>one <u>two </u></li><li><em>three </em><br></li></ul>");
		String text = html.toPlainText();
		assertEquals("- one two\n- three", text);
		StyleRange[] ranges = html.getStyleRanges();
		assertEquals("[- one |0][two|0u][- |0][three|" + SWT.ITALIC + "]", describe(text, ranges));
		for (StyleRange r : ranges) {
			assertEquals(black, r.foreground);
		}
	}
}
