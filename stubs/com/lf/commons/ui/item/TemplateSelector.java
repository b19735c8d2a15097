/*
 * Replacement for the maker's item library: a combo box of template names with New, Remove and
 * Rename buttons that ask for names and tell TemplateListeners. TemplateEditor extends it.
 */
package com.lf.commons.ui.item;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.validation.NameValidator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TemplateSelector extends JPanel {

	private final JComboBox<String> comboBox = new JComboBox<>();
	private final JButton removeButton = new JButton(text("BUTTON_REMOVE"));
	private final JButton renameButton = new JButton(text("BUTTON_RENAME"));
	private final Vector<TemplateListener> listeners = new Vector<>();

	@Translations({ @Translation(key = "BUTTON_NEW", text = "New..."),
			@Translation(key = "BUTTON_REMOVE", text = "Remove"),
			@Translation(key = "BUTTON_RENAME", text = "Rename..."),
			@Translation(key = "TITLE", text = "Templates"),
			@Translation(key = "ASK_NEW", text = "Name of the new template (it starts as a copy of the selected one):"),
			@Translation(key = "ASK_RENAME", text = "New name of the template:"),
			@Translation(key = "ASK_REMOVE", text = "Remove the template \"%name%\"?"),
			@Translation(key = "INVALID_NAME", text = "Please enter a name that no other template has:") })
	public TemplateSelector() {
		super(new BorderLayout(6, 0));
		JButton newButton = new JButton(text("BUTTON_NEW"));
		newButton.addActionListener(e -> create());
		removeButton.addActionListener(e -> remove());
		renameButton.addActionListener(e -> rename());
		comboBox.addItemListener(e -> updateButtons());
		JPanel buttons = new JPanel(new GridLayout(1, 0, 4, 0));
		buttons.add(newButton);
		buttons.add(removeButton);
		buttons.add(renameButton);
		add(comboBox, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		updateButtons();
	}

	/** The combo box, the source of the item events. */
	public JComboBox<String> getComponent() {
		return comboBox;
	}

	public void addItemListener(ItemListener listener) {
		comboBox.addItemListener(listener);
	}

	public void addTemplateListener(TemplateListener listener) {
		listeners.addElement(listener);
	}

	public void setTemplates(String[] names) {
		comboBox.removeAllItems();
		for (String name : names) comboBox.addItem(name);
		updateButtons();
	}

	public String[] getTemplates() {
		String[] names = new String[comboBox.getItemCount()];
		for (int i = 0; i < names.length; i++) names[i] = comboBox.getItemAt(i);
		return names;
	}

	public void setSelectedName(String name) {
		comboBox.setSelectedItem(name);
	}

	/** The selected template's name, or null. */
	public String getSelectedName() {
		return (String) comboBox.getSelectedItem();
	}

	public String getSelectedTemplate() {
		return getSelectedName();
	}

	/** Tells the listeners; TemplateEditor also tells its own kind. */
	protected void fireTemplatesChanged(int action, String name, String newName) {
		for (TemplateListener l : new Vector<>(listeners)) l.templatesChanged(this, action, name, newName);
	}

	private void create() {
		String name = askName("ASK_NEW", null, getTemplates());
		if (name == null) return;
		fireTemplatesChanged(1, name, getSelectedName());
		comboBox.addItem(name);
		comboBox.setSelectedItem(name);
	}

	private void remove() {
		String name = getSelectedName();
		String question = CommonsApp.getMessage(TemplateSelector.class, "ASK_REMOVE", new String[] { "%name%" }, new String[] { name });
		if (JOptionPane.showConfirmDialog(this, question, text("TITLE"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		// The selection moves on first, so its listeners leave this template while it still exists.
		comboBox.removeItem(name);
		fireTemplatesChanged(2, name, null);
		updateButtons();
	}

	private void rename() {
		String oldName = getSelectedName();
		String[] others = getTemplates();
		others[comboBox.getSelectedIndex()] = null;
		String name = askName("ASK_RENAME", oldName, others);
		if (name == null || name.equals(oldName)) return;
		fireTemplatesChanged(3, oldName, name);
		int index = comboBox.getSelectedIndex();
		comboBox.insertItemAt(name, index);
		comboBox.setSelectedIndex(index);
		comboBox.removeItemAt(index + 1);
	}

	/** Asks until the name is valid; null when cancelled. */
	private String askName(String key, String name, String[] forbiddenNames) {
		NameValidator validator = new NameValidator(forbiddenNames);
		String message = text(key);
		while (true) {
			name = (String) JOptionPane.showInputDialog(this, message, text("TITLE"), JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (name == null) return null;
			if (validator.isValid(name)) return name.trim();
			message = text("INVALID_NAME");
		}
	}

	private void updateButtons() {
		// The last template stays.
		removeButton.setEnabled(comboBox.getItemCount() > 1);
		renameButton.setEnabled(comboBox.getSelectedItem() != null);
	}

	private static String text(String key) {
		return CommonsApp.getMessage(TemplateSelector.class, key);
	}
}
