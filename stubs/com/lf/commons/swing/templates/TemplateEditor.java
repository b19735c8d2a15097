/* Replacement for the maker's templates library: the Generate options window's TemplateSelector, with its own listener kind. */
package com.lf.commons.swing.templates;

import com.lf.commons.ui.item.TemplateSelector;

import java.util.Vector;

public class TemplateEditor extends TemplateSelector {

	private final Vector<TemplateListener> editorListeners = new Vector<>();

	public void addTemplateListener(TemplateListener listener) {
		editorListeners.addElement(listener);
	}

	/** The selected template's name, or null. */
	public String selectedKey() {
		return getSelectedName();
	}

	@Override
	protected void fireTemplatesChanged(int action, String name, String newName) {
		super.fireTemplatesChanged(action, name, newName);
		for (TemplateListener l : new Vector<>(editorListeners)) l.templatesChanged(this, action, name, newName);
	}
}
