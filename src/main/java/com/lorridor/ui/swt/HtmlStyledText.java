package com.lorridor.ui.swt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Converts the simple HTML of property hints into a plain text and the {@link StyleRange}s that show it in a
 * {@code StyledText}: {@code <b>}/{@code <strong>} are bold, {@code <i>}/{@code <em>} italic, {@code <u>}
 * underlined, {@code <a>} a link (link colour, underlined); {@code <br>} breaks the line, {@code <p>} starts a
 * paragraph (an empty line between paragraphs), {@code <li>} starts a line with a dash. Other tags are dropped,
 * white space is collapsed as in HTML and the entities ({@code &lt;}, {@code &amp;}, {@code &#169;}, ...) are
 * decoded.
 */
public class HtmlStyledText {

	private final Display display;
	private Color black;
	private String html = ""; //$NON-NLS-1$

	private String plainText;
	private StyleRange[] styleRanges;

	/**
	 * @param display display of the colours used by the ranges
	 */
	public HtmlStyledText(Display display) {
		this.display = display;
	}

	/**
	 * Sets the colour of the text that no tag colours; without it such text keeps the widget's foreground.
	 * @param color the colour
	 */
	public void setBlack(Color color) {
		this.black = color;
		plainText = null;
	}

	/**
	 * Sets the HTML source.
	 * @param html the HTML text; {@code null} is empty
	 */
	public void setText(String html) {
		this.html = html != null ? html : ""; //$NON-NLS-1$
		plainText = null;
	}

	/**
	 * @return the text without markup, for {@code StyledText.setText}
	 */
	public String toPlainText() {
		parse();
		return plainText;
	}

	/**
	 * @return the style ranges matching {@link #toPlainText()}, in text order, for {@code StyledText.setStyleRanges}
	 */
	public StyleRange[] getStyleRanges() {
		parse();
		return styleRanges;
	}

	/** State of the parser: the text built and the open style tags. */
	private StringBuilder out;
	private List<StyleRange> ranges;
	private int bold;
	private int italic;
	private int underline;
	private int link;

	private void parse() {
		if (plainText != null) {
			return;
		}
		out = new StringBuilder();
		ranges = new ArrayList<StyleRange>();
		bold = italic = underline = link = 0;
		int len = html.length();
		int i = 0;
		while (i < len) {
			char c = html.charAt(i);
			if (c == '<') {
				int end = tagEnd(i);
				if (end > 0) {
					handleTag(html.substring(i + 1, end));
					i = end + 1;
					continue;
				}
				appendText("<"); //$NON-NLS-1$
				i++;
			} else if (c == '&') {
				int semi = html.indexOf(';', i);
				String decoded = semi > i && semi - i <= 10 ? decodeEntity(html.substring(i + 1, semi)) : null;
				if (decoded != null) {
					appendText(decoded);
					i = semi + 1;
				} else {
					appendText("&"); //$NON-NLS-1$
					i++;
				}
			} else if (Character.isWhitespace(c)) {
				appendSpace();
				i++;
			} else {
				appendText(String.valueOf(c));
				i++;
			}
		}
		// trailing white space and line breaks are dropped
		int newLength = out.length();
		while (newLength > 0 && Character.isWhitespace(out.charAt(newLength - 1))) {
			newLength--;
		}
		truncate(newLength);
		plainText = out.toString();
		styleRanges = ranges.toArray(new StyleRange[ranges.size()]);
		out = null;
		ranges = null;
	}

	/**
	 * @return index of the '>' closing a tag (or comment) that starts at {@code start}, or -1 when the '<' does not
	 *         start a tag
	 */
	private int tagEnd(int start) {
		if (start + 1 >= html.length()) {
			return -1;
		}
		if (html.startsWith("<!--", start)) { //$NON-NLS-1$
			int end = html.indexOf("-->", start + 4); //$NON-NLS-1$
			return end < 0 ? html.length() - 1 : end + 2;
		}
		char next = html.charAt(start + 1);
		if (!Character.isLetter(next) && next != '/' && next != '!') {
			return -1;
		}
		return html.indexOf('>', start);
	}

	private void handleTag(String tag) {
		if (tag.startsWith("!")) { //$NON-NLS-1$
			return; // comment or declaration
		}
		boolean closing = tag.startsWith("/"); //$NON-NLS-1$
		int nameStart = closing ? 1 : 0;
		int nameEnd = nameStart;
		while (nameEnd < tag.length() && Character.isLetterOrDigit(tag.charAt(nameEnd))) {
			nameEnd++;
		}
		String name = tag.substring(nameStart, nameEnd).toLowerCase(Locale.ENGLISH);
		int delta = closing ? -1 : 1;
		if (!closing && tag.endsWith("/")) { //$NON-NLS-1$
			delta = 0; // empty element such as <b/>
		}
		if ("b".equals(name) || "strong".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			bold = Math.max(0, bold + delta);
		} else if ("i".equals(name) || "em".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			italic = Math.max(0, italic + delta);
		} else if ("u".equals(name)) { //$NON-NLS-1$
			underline = Math.max(0, underline + delta);
		} else if ("a".equals(name)) { //$NON-NLS-1$
			link = Math.max(0, link + delta);
		} else if ("br".equals(name)) { //$NON-NLS-1$
			trimLineEnd();
			out.append('\n');
		} else if ("p".equals(name)) { //$NON-NLS-1$
			ensureLineBreaks(closing ? 1 : 2);
		} else if ("li".equals(name)) { //$NON-NLS-1$
			if (!closing) {
				ensureLineBreaks(1);
				appendText("- "); //$NON-NLS-1$
			}
		} else if ("ul".equals(name) || "ol".equals(name) || "div".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ensureLineBreaks(1);
		}
	}

	/** Collapses white space: one space, none at the start of a line. */
	private void appendSpace() {
		int len = out.length();
		if (len == 0) {
			return;
		}
		char last = out.charAt(len - 1);
		if (last == ' ' || last == '\n') {
			return;
		}
		appendText(" "); //$NON-NLS-1$
	}

	/** Removes the spaces that end the current line. */
	private void trimLineEnd() {
		int len = out.length();
		while (len > 0 && out.charAt(len - 1) == ' ') {
			len--;
		}
		truncate(len);
	}

	/** Cuts the text to {@code length} characters, and the ranges with it. */
	private void truncate(int length) {
		out.setLength(length);
		for (int k = ranges.size() - 1; k >= 0; k--) {
			StyleRange r = ranges.get(k);
			if (r.start >= length) {
				ranges.remove(k);
			} else if (r.start + r.length > length) {
				r.length = length - r.start;
			} else {
				break;
			}
		}
	}

	/** Ends the text with at least {@code count} line breaks (nothing at the start of the text). */
	private void ensureLineBreaks(int count) {
		trimLineEnd();
		if (out.length() == 0) {
			return;
		}
		int have = 0;
		for (int k = out.length() - 1; k >= 0 && out.charAt(k) == '\n'; k--) {
			have++;
		}
		for (; have < count; have++) {
			out.append('\n');
		}
	}

	/** Appends text in the current style, extending the last range when it has the same style. */
	private void appendText(String text) {
		int start = out.length();
		out.append(text);
		int fontStyle = (bold > 0 ? SWT.BOLD : SWT.NORMAL) | (italic > 0 ? SWT.ITALIC : SWT.NORMAL);
		boolean underlined = underline > 0 || link > 0;
		Color foreground = link > 0 ? display.getSystemColor(SWT.COLOR_LINK_FOREGROUND) : black;
		if (fontStyle == SWT.NORMAL && !underlined && foreground == null) {
			return;
		}
		if (!ranges.isEmpty()) {
			StyleRange last = ranges.get(ranges.size() - 1);
			if (last.start + last.length == start && last.fontStyle == fontStyle && last.underline == underlined
					&& last.foreground == foreground) {
				last.length += text.length();
				return;
			}
		}
		StyleRange range = new StyleRange(start, text.length(), foreground, null, fontStyle);
		range.underline = underlined;
		ranges.add(range);
	}

	/**
	 * @param entity entity name without '&' and ';' ("lt", "#169", "#xA9")
	 * @return the decoded text, or {@code null} when the entity is not known
	 */
	private static String decodeEntity(String entity) {
		if (entity.startsWith("#")) { //$NON-NLS-1$
			try {
				int code = entity.startsWith("#x") || entity.startsWith("#X") //$NON-NLS-1$ //$NON-NLS-2$
						? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
				return code == 160 ? " " : new String(Character.toChars(code)); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		switch (entity) {
		case "lt": //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		case "gt": //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		case "amp": //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		case "quot": //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		case "apos": //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		case "nbsp": //$NON-NLS-1$
			return " "; //$NON-NLS-1$
		case "copy": //$NON-NLS-1$
			return "\u00A9"; //$NON-NLS-1$
		case "reg": //$NON-NLS-1$
			return "\u00AE"; //$NON-NLS-1$
		case "deg": //$NON-NLS-1$
			return "\u00B0"; //$NON-NLS-1$
		case "micro": //$NON-NLS-1$
			return "\u00B5"; //$NON-NLS-1$
		default:
			return null;
		}
	}
}
