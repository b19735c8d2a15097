/*
 * Replacement for the maker's dialog library: a question or warning with buttons of the caller's
 * choice and an optional check box; showDialog returns the index of the button pressed.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ChoiceDialog extends StandardDialog {

	private final List<JButton> buttons = new ArrayList<>();
	private final JLabel message = new JLabel();
	private final JCheckBox checkBox = new JCheckBox();

	@Translations(entries = {
		@Translation(key = "TITLE_QUESTION", text = "Question"),
		@Translation(key = "TITLE_WARNING", text = "Warning"),
		@Translation(key = "BUTTON_KEEP", text = "Keep"),
		@Translation(key = "BUTTON_KEEP_ALL", text = "Keep All"),
		@Translation(key = "BUTTON_1", text = "OK"),
		@Translation(key = "BUTTON_2", text = "Cancel"),
		@Translation(key = "BUTTON_YES", text = "Yes"),
		@Translation(key = "BUTTON_NO", text = "No"),
		@Translation(key = "DATALOSS", text = "<html>This option replaces or removes existing files.<br>Do you really want to switch it on?")
	})
	protected ChoiceDialog(Component owner, String title, String iconKey) {
		super(owner, title, null);
		buttonBar.removeAll();
		message.setIcon(UIManager.getIcon(iconKey));
		checkBox.setVisible(false);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.add(message, BorderLayout.CENTER);
		panel.add(checkBox, BorderLayout.SOUTH);
		setContent(panel);
	}

	public static ChoiceDialog createQuestionDialog(Component owner) {
		return new ChoiceDialog(owner, CommonsApp.getMessage(ChoiceDialog.class, "TITLE_QUESTION"), "OptionPane.questionIcon");
	}

	public static ChoiceDialog createWarningDialog(Component owner) {
		return new ChoiceDialog(owner, CommonsApp.getMessage(ChoiceDialog.class, "TITLE_WARNING"), "OptionPane.warningIcon");
	}

	/** Asks whether an option that may lose data is to be switched on. */
	public static boolean confirmDataLoss(Component owner, String helpId) {
		ChoiceDialog dialog = createWarningDialog(owner);
		dialog.setHelpId(helpId);
		dialog.setMessage(CommonsApp.getMessage(ChoiceDialog.class, "DATALOSS"));
		dialog.addButton(CommonsApp.getMessage(ChoiceDialog.class, "BUTTON_YES"));
		dialog.addButton(CommonsApp.getMessage(ChoiceDialog.class, "BUTTON_NO"));
		dialog.setDefaultButton(1);
		return dialog.showDialog() == 0;
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setCheckBox(String text, boolean selected) {
		checkBox.setText(text);
		checkBox.setSelected(selected);
		checkBox.setVisible(true);
	}

	public boolean isCheckBoxSelected() {
		return checkBox.isSelected();
	}

	/** Adds a button; pressing it ends the dialog with its index. */
	public JButton addButton(String text) {
		JButton button = new JButton(text);
		int index = buttons.size();
		button.addActionListener(e -> close(index));
		buttons.add(button);
		buttonBar.add(button);
		return button;
	}

	/** Adds a standard button: 1 OK, 2 Cancel. */
	public JButton addStandardButton(int type) {
		return addButton(CommonsApp.getMessage(ChoiceDialog.class, "BUTTON_" + type));
	}

	public void setDefaultButton(int index) {
		getRootPane().setDefaultButton(buttons.get(index));
	}
}
