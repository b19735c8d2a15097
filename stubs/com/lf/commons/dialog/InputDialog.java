/* Replacement for the maker's dialog library: asks for one line of text that a validator accepts. */
package com.lf.commons.dialog;

import com.lf.commons.ui.validation.NameValidator;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InputDialog extends StandardDialog implements DocumentListener {

	private final JTextField field = new JTextField();
	private NameValidator validator;

	protected InputDialog(Component parent, Icon icon, String title, String label) {
		super(parent, title, null);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel(label, icon, JLabel.LEADING), BorderLayout.NORTH);
		panel.add(field, BorderLayout.CENTER);
		JPanel top = new JPanel(new BorderLayout());
		top.add(panel, BorderLayout.NORTH);
		setContent(top);
		field.getDocument().addDocumentListener(this);
		field.addActionListener(e -> getOkButton().doClick());
		getRootPane().setDefaultButton(getOkButton());
	}

	public static InputDialog create(Component parent, Icon icon, String title, String label) {
		return new InputDialog(parent, icon, title, label);
	}

	public void setValidator(NameValidator validator) {
		this.validator = validator;
		changedUpdate(null);
	}

	public void setInput(String text, boolean selectAll) {
		field.setText(text);
		if (selectAll) field.selectAll();
	}

	public String getInput() {
		return field.getText();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		getOkButton().setEnabled(validator == null || validator.isValid(field.getText()));
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
}
