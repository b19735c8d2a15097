/* Replacement for the maker's swing library: tells whether a clipboard can be read now. */
package com.lf.commons.swing;

import java.awt.datatransfer.Clipboard;

public final class ClipboardUtils {

	private ClipboardUtils() {
	}

	public static boolean isAccessible(Clipboard clipboard) {
		try {
			clipboard.getAvailableDataFlavors();
			return true;
		} catch (IllegalStateException e) {
			// another application holds it
			return false;
		}
	}
}
