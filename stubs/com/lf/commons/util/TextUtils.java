/* Replacement for the maker's text helpers: literal replacement in a StringBuffer. */
package com.lf.commons.util;

public final class TextUtils {

	private TextUtils() {
	}

	/** Replaces every occurrence of target in buffer by replacement, literally. */
	public static void replace(StringBuffer buffer, String target, String replacement) {
		for (int i = buffer.indexOf(target); i >= 0; i = buffer.indexOf(target, i + replacement.length())) {
			buffer.replace(i, i + target.length(), replacement);
		}
	}
}
