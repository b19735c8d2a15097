/*
 * Stand-in for the maker's licence import, which asks a licence server: no server is reachable,
 * so every import is refused and no licence is ever set.
 */
package com.lf.commons.gui;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

import javax.swing.JOptionPane;

public class ImportDialog {

	private Object project;

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Import License"),
		@Translation(key = "REFUSED", text = "The license could not be verified: the license server refused it.")
	})
	public ImportDialog() {
	}

	public void setProject(Object project) {
		this.project = project;
	}

	/** Tells the user that the licence was refused; the imported licence is always null. */
	public Object execute() {
		JOptionPane.showMessageDialog(CommonsApp.getMainWindow(), CommonsApp.getMessage(ImportDialog.class, "REFUSED"),
				CommonsApp.getMessage(ImportDialog.class, "TITLE"), JOptionPane.ERROR_MESSAGE);
		return null;
	}
}
