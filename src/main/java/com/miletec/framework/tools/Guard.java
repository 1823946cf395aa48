package com.miletec.framework.tools;

final public class Guard {

	/**
	 * An assertion that stays active in release builds; failure throws IllegalStateException with
	 * the given message.
	 */
	public static void check(final boolean EXPRESSION, final String assertionFailMessage) {
		if (!EXPRESSION) {
			throw new IllegalStateException(assertionFailMessage);
		}
	}//public static void check(final boolean EXPRESSION, final String assertionFailMessage)


	public static void check(final boolean EXPRESSION) {
		check(EXPRESSION, "");
	}//public static void check(final boolean EXPRESSION)


	public static void checkIfEven(final int VALUE) {
		// The zero test is redundant but harmless; negative even values also pass because -4 % 2
		// is 0.
		check(0 == VALUE || 0 == VALUE % 2, "");
	}//public static void checkIfEven(final int VALUE)

	/**
	 * Unlike check, a null argument throws IllegalArgumentException naming the parameter.
	 */
	public static void nonNullArgument(final Object argumentValue, final String argumentName) {
		if(argumentValue == null) {
			throw new IllegalArgumentException(String.format("'%s' must be non-null reference", argumentName));
		}
	}//public static void nonNullArgument(final Object argumentValue, final String argumentName)


	public static void fail(final String MESSAGE) {
		throw new IllegalStateException(MESSAGE);
	}//public static void fail(final String MESSAGE)
	//TODO public static void fail(final String FORMAT, Object... args)


	//TODO public static void fail(final Exception EXCEPTION)


	public static void failInDebug(final String MESSAGE) {
	}//public static void failInDebug(final String MESSAGE)
	//TODO public static void failInDebug(final String FORMAT, Object... args)
}//final public class Guard
