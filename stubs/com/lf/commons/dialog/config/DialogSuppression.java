/* Replacement for the maker's dialog library: the "don't show again" flags of suppressible dialogs. */
package com.lf.commons.dialog.config;

import com.lf.commons.options.Options;

public final class DialogSuppression {

	private DialogSuppression() {
	}

	/**
	 * With show false, the dialog key of page is stored as suppressed; with show true nothing is
	 * stored. Returns whether the dialog is to be shown.
	 */
	public static boolean showFlag(String page, Options properties, String key, boolean show) {
		if (!show) properties.set(page + "." + key, "false");
		return properties.getBoolean(page + "." + key, true);
	}

	/** Shows the dialog key of page again. */
	public static void reset(String page, Options properties, String key) {
		properties.remove(page + "." + key);
	}
}
