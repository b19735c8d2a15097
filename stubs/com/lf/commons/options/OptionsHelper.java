/* Replacement for the maker's options library: copies option sets. */
package com.lf.commons.options;

public final class OptionsHelper {

	private OptionsHelper() {
	}

	/** Copies every value of from into to; a null source copies nothing. */
	public static void copy(Options from, Options to) {
		if (from != null) to.putAll(from);
	}
}
