/* Replacement for the maker's templates library: hears template names created, removed or renamed in a TemplateEditor. */
package com.lf.commons.swing.templates;

public interface TemplateListener {

	/**
	 * changeId 1: name created, newName the template to copy (null: defaults); 2: name removed;
	 * 3: name renamed to newName. The editor still shows its former selection when told.
	 */
	void templatesChanged(TemplateEditor updater, int changeId, String name, String newName);
}
