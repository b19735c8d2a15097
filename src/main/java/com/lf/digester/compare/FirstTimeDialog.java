package com.lf.digester.compare;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

/** The dialog for first-time users; the preferences use only its title. */
public final class FirstTimeDialog {

	@Translations(entries = { @Translation(key = "TITLE", text = "Welcome") })
	private FirstTimeDialog() {
	}
}
