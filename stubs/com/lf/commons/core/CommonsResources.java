/* Replacement for the maker's core resources: the commons library's help ids and texts, by key. */
package com.lf.commons.core;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

public final class CommonsResources {

	@Translations(entries = {
		@Translation(key = "COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE", text = "commons.choice.overwrite")
	})
	private CommonsResources() {
	}

	public static String getString(String key) {
		return CommonsApp.getMessage(CommonsResources.class, key);
	}
}
