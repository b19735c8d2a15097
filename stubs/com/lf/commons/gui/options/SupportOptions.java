/* Replacement for the maker's preferences library: the page listing what a support request holds. */
package com.lf.commons.gui.options;

public class SupportOptions extends TitledOptions {

	public void addContent(String key, String type, String description) {
		addRow(type, description);
	}
}
