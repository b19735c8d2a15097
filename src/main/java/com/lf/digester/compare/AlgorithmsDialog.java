package com.lf.digester.compare;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

/** The dialog to select the algorithms for downloads; the preferences use only its title. */
public final class AlgorithmsDialog {

	@Translations(entries = { @Translation(key = "TITLE", text = "Select Algorithms") })
	private AlgorithmsDialog() {
	}
}
