/* Replacement for the maker's util library: formats file sizes. */
package com.lf.commons.util;

public final class CommonUtils {

	private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	private CommonUtils() {
	}

	/** The size in bytes as text, e.g. "512 B" or "1.2 KB". */
	public static String formatSize(long size) {
		if (size < 1024) return size + " B";
		double value = size;
		int unit = -1;
		do {
			value /= 1024;
			unit++;
		} while (value >= 1024 && unit < UNITS.length - 1);
		return String.format("%.1f %s", value, UNITS[unit]);
	}
}
