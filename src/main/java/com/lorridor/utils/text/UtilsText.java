package com.lorridor.utils.text;

import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

/**
 * Static helpers for strings.
 */
public final class UtilsText {

	/**
	 * Line separator of the platform. Lines joined with it are split again with
	 * <code>text.split(platformEOL)</code>, so it must hold no regular expression meta characters
	 * (none of "\n", "\r\n", "\r" does).
	 */
	public static final @NonNull String platformEOL = System.lineSeparator();

	private UtilsText() {
	}

	/**
	 * @param s a string or <code>null</code>
	 * @return <code>true</code> for <code>null</code> and for the empty string
	 */
	public static boolean isEmpty(@Nullable String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @param s a string or <code>null</code>
	 * @return <code>s</code>, or the empty string for <code>null</code>
	 */
	public static @NonNull String safeString(@Nullable String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	/**
	 * Finds a string in an array.
	 * @param array the array searched, may be <code>null</code>
	 * @param s the string looked for (compared by equals), may be <code>null</code>
	 * @return index of the first equal entry, -1 when there is none (or the array is <code>null</code>)
	 */
	public static int indexOfString(@Nullable String[] array, @Nullable String s) {
		if (array == null)
			return -1;
		for (int i = 0; i < array.length; i++) {
			if (s == null ? array[i] == null : s.equals(array[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Joins the parts with the separator between each two of them.
	 * @param parts the parts; a <code>null</code> part counts as empty
	 * @param separator the separator
	 * @return the joined text; the empty string for <code>null</code> or no parts
	 */
	public static @NonNull String join(@Nullable String[] parts, @NonNull String separator) {
		if (parts == null)
			return ""; //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				result.append(separator);
			result.append(safeString(parts[i]));
		}
		return result.toString();
	}

	/**
	 * Tells whether the text may be used as a name that is an identifier except that it may start
	 * with a digit: one or more of the ASCII letters, digits and the underscore.
	 * @param s the text checked, may be <code>null</code>
	 * @return <code>true</code> when the text is such a name
	 */
	public static boolean isIdentifierAllowStartNumber(@Nullable String s) {
		if (isEmpty(s))
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
			if (!allowed)
				return false;
		}
		return true;
	}
}
