/* Replacement for the maker's item library: hears template names added, removed or renamed in a TemplateSelector. */
package com.lf.commons.ui.item;

public interface TemplateListener {

	/**
	 * action 1: oldName added, newName the template to copy (null: defaults); 2: oldName removed;
	 * 3: oldName renamed to newName. The selector still shows its former selection when told.
	 */
	void templatesChanged(TemplateSelector source, int action, String oldName, String newName);
}
