/* Replacement for the maker's util library: string helpers. */
package com.lf.commons.util;

public final class StringHelper {

	private StringHelper() {
	}

	public static String join(Object[] parts, String separator) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) text.append(separator);
			text.append(parts[i]);
		}
		return text.toString();
	}
}
