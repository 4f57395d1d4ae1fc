package com.lorridor.core.items;

import java.math.BigInteger;
import java.util.Map;

/**
 * STAND-IN for the external DLL runner of the IDE, which loads a native library and calls one of
 * its functions for a {@link RunXtrnDllItem}. There is no native library here: this stand-in
 * provides the one entry point the items use, {@code Evaluate}, itself. It evaluates the item's
 * text as an integer expression (decimal, 0x and 0b numbers; parameter names; unary - and ~;
 * * / %; + -; << >>; &; ^; |; parentheses) and returns the result in decimal. Any other entry
 * point is not found.
 */
public final class XtrnDllRunner
{
	/** The entry point this stand-in provides. */
	public static final String EVALUATE = "Evaluate"; //$NON-NLS-1$

	/**
	 * A failure of the library call; the message says why.
	 */
	public static class RunException extends Exception
	{
		private static final long serialVersionUID = 1L;

		RunException(String message)
		{
			super(message);
		}
	}

	private XtrnDllRunner()
	{
	}

	/**
	 * Calls a function of a library.
	 * 
	 * @param library the library name
	 * @param function the entry point
	 * @param input the text the function works on
	 * @param params named parameters (integer expressions)
	 * @return the result text
	 * @throws RunException when the call fails
	 */
	public static String run(String library, String function, String input, Map<String, String> params)
			throws RunException
	{
		if (library == null || library.isEmpty())
			throw new RunException("No library is given"); //$NON-NLS-1$
		if (!EVALUATE.equals(function))
			throw new RunException("Entry point " + function + " not found in " + library); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return new Parser(input == null ? "" : input, params, 0).parseAll().toString(); //$NON-NLS-1$
		} catch (ArithmeticException e) {
			throw new RunException("Shift count out of range"); //$NON-NLS-1$
		}
	}

	/** Recursive descent parser of one expression. */
	private static final class Parser
	{
		private final String s;
		private final Map<String, String> params;
		private final int depth;
		private int pos;

		Parser(String s, Map<String, String> params, int depth)
		{
			this.s = s;
			this.params = params;
			this.depth = depth;
		}

		BigInteger parseAll() throws RunException
		{
			BigInteger v = binary(0);
			skip();
			if (pos < s.length())
				throw new RunException("Unexpected '" + s.charAt(pos) + "' at position " + (pos + 1)); //$NON-NLS-1$ //$NON-NLS-2$
			return v;
		}

		private static final String[][] LEVELS = { { "|" }, { "^" }, { "&" }, { "<<", ">>" }, { "+", "-" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				{ "*", "/", "%" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private BigInteger binary(int level) throws RunException
		{
			if (level == LEVELS.length)
				return unary();
			BigInteger left = binary(level + 1);
			for (;;) {
				String op = operator(LEVELS[level]);
				if (op == null)
					return left;
				left = apply(op, left, binary(level + 1));
			}
		}

		private String operator(String[] ops)
		{
			skip();
			for (String op : ops) {
				if (s.startsWith(op, pos)) {
					pos += op.length();
					return op;
				}
			}
			return null;
		}

		private static BigInteger apply(String op, BigInteger a, BigInteger b) throws RunException
		{
			switch (op) {
			case "|": return a.or(b); //$NON-NLS-1$
			case "^": return a.xor(b); //$NON-NLS-1$
			case "&": return a.and(b); //$NON-NLS-1$
			case "<<": return a.shiftLeft(b.intValueExact()); //$NON-NLS-1$
			case ">>": return a.shiftRight(b.intValueExact()); //$NON-NLS-1$
			case "+": return a.add(b); //$NON-NLS-1$
			case "-": return a.subtract(b); //$NON-NLS-1$
			case "*": return a.multiply(b); //$NON-NLS-1$
			default:
				if (b.signum() == 0)
					throw new RunException("Division by zero"); //$NON-NLS-1$
				return "/".equals(op) ? a.divide(b) : a.remainder(b); //$NON-NLS-1$
			}
		}

		private BigInteger unary() throws RunException
		{
			skip();
			if (pos >= s.length())
				throw new RunException("Unexpected end of the expression"); //$NON-NLS-1$
			char c = s.charAt(pos);
			if (c == '-' || c == '~' || c == '+') {
				pos++;
				BigInteger v = unary();
				return c == '-' ? v.negate() : c == '~' ? v.not() : v;
			}
			if (c == '(') {
				pos++;
				BigInteger v = binary(0);
				skip();
				if (pos >= s.length() || s.charAt(pos) != ')')
					throw new RunException("Missing ')'"); //$NON-NLS-1$
				pos++;
				return v;
			}
			int start = pos;
			while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
				pos++;
			String token = s.substring(start, pos);
			if (token.isEmpty())
				throw new RunException("Unexpected '" + c + "' at position " + (pos + 1)); //$NON-NLS-1$ //$NON-NLS-2$
			if (Character.isDigit(token.charAt(0)))
				return number(token);
			String value = params.get(token);
			if (value == null)
				throw new RunException("Unknown name " + token); //$NON-NLS-1$
			if (depth > 16)
				throw new RunException("Parameter " + token + " refers to itself"); //$NON-NLS-1$ //$NON-NLS-2$
			return new Parser(value, params, depth + 1).parseAll();
		}

		private static BigInteger number(String token) throws RunException
		{
			try {
				String lower = token.toLowerCase();
				if (lower.startsWith("0x")) //$NON-NLS-1$
					return new BigInteger(token.substring(2), 16);
				if (lower.startsWith("0b")) //$NON-NLS-1$
					return new BigInteger(token.substring(2), 2);
				return new BigInteger(token);
			} catch (NumberFormatException e) {
				throw new RunException("Invalid number " + token); //$NON-NLS-1$
			}
		}

		private void skip()
		{
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}
	}
}
