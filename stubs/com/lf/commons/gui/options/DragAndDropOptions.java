/* Replacement for the maker's preferences library: the page listing the drag-and-drop features. */
package com.lf.commons.gui.options;

public class DragAndDropOptions extends TitledOptions {

	public void addFeature(String key, String type, String description) {
		addRow(type, description);
	}
}
