/* Replacement for the maker's dialog library: only the title of the URL download selection dialog is used. */
package com.lf.commons.gui;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

public final class UrlSelectionDialog {

	@Translations(entries = { @Translation(key = "TITLE", text = "Select URLs") })
	private UrlSelectionDialog() {
	}
}
