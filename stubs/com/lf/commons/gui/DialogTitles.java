/* Replacement for the maker's dialog library: the title a dialog class declares (its "TITLE" text). */
package com.lf.commons.gui;

import com.lf.commons.core.CommonsApp;

public final class DialogTitles {

	private DialogTitles() {
	}

	public static String getTitle(Class dialogClass) {
		return CommonsApp.getMessage(dialogClass, "TITLE");
	}
}
