/* Replacement for the maker's text helpers: the older name of TextUtils.replace. */
package com.lf.commons.util;

public final class StringBuffers {

	private StringBuffers() {
	}

	public static void replace(StringBuffer buffer, String target, String replacement) {
		TextUtils.replace(buffer, target, replacement);
	}
}
