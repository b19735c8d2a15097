/* Replacement for the maker's ui library: the community-edition hint; 0 continues, 1 imports a licence. */
package com.lf.commons.ui;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

import javax.swing.JOptionPane;

public final class HintDialog {

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Community Edition"),
		@Translation(key = "TEXT", text = "<html>This is the community edition of Digester.<br>License certificate: %cert%"),
		@Translation(key = "BUTTON_CONTINUE", text = "Continue"),
		@Translation(key = "BUTTON_IMPORT", text = "Import License...")
	})
	private HintDialog() {
	}

	/** Shows the hint named name; returns 0 for continue, 1 for import, -1 when closed. */
	public static int show(int timeout, String certificate, Object host, String name) {
		String text = CommonsApp.getMessage(HintDialog.class, "TEXT", new String[] { "%cert%" },
				new String[] { certificate == null ? "-" : certificate });
		Object[] buttons = { CommonsApp.getMessage(HintDialog.class, "BUTTON_CONTINUE"), CommonsApp.getMessage(HintDialog.class, "BUTTON_IMPORT") };
		return JOptionPane.showOptionDialog(CommonsApp.getMainWindow(), text, CommonsApp.getMessage(HintDialog.class, "TITLE"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);
	}
}
