package com.lf.digester.core;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.options.Options;
import com.lf.commons.service.Service;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * What the options windows build alike: the panel, shown in a dialog created once; its texts, which
 * the window's class declares; named check boxes, fields and buttons; titled and laid out panels;
 * and the copying of the boxes and fields to and from Options, under their names.
 */
public abstract class OptionsPanel extends JPanel implements Service {

	/** The check boxes and the text fields kept in the options, by option name. */
	protected final Map<String, JCheckBox> boxes = new LinkedHashMap<>();
	protected final Map<String, JTextField> fields = new LinkedHashMap<>();
	private final Class type;

	protected OptionsPanel(LayoutManager layout, Class type) {
		super(layout);
		this.type = type;
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	protected String text(String key) {
		return AppContext.getText(type, key);
	}

	/** A check box named name + "_I18N" with the command name, telling listener; boxes keeps it. */
	protected JCheckBox box(String name, ActionListener listener) {
		JCheckBox box = new JCheckBox();
		box.setName(name + "_I18N");
		box.setActionCommand(name);
		box.addActionListener(listener);
		boxes.put(name, box);
		return box;
	}

	/** The field named name, telling listener of each edit; fields keeps it. */
	protected JTextField field(JTextField field, String name, DocumentListener listener) {
		field.setName(name);
		field.getDocument().addDocumentListener(listener);
		fields.put(name, field);
		return field;
	}

	/** A button named name with command (its text when null), telling listener. */
	protected static JButton button(String name, String command, ActionListener listener) {
		JButton button = new JButton();
		button.setName(name);
		button.setActionCommand(command);
		button.addActionListener(listener);
		return button;
	}

	protected <T extends JComponent> T titled(T panel, String key) {
		panel.setBorder(BorderFactory.createTitledBorder(text(key)));
		return panel;
	}

	protected static JPanel row(LayoutManager layout, JComponent... parts) {
		JPanel panel = new JPanel(layout);
		for (JComponent part : parts) {
			panel.add(part);
		}
		return panel;
	}

	/** Sets the boxes and the fields from options: unchecked and blank where it has no value. */
	protected void showOptions(Options options) {
		boxes.forEach((name, box) -> box.setSelected(options.getBoolean(name, false)));
		fields.forEach((name, field) -> field.setText(options.getProperty(name, "")));
	}

	/** The options the boxes and the fields show. */
	public Options getOptions() {
		Options options = new Options();
		boxes.forEach((name, box) -> options.set(name, box.isSelected()));
		fields.forEach((name, field) -> options.set(name, field.getText().trim()));
		return options;
	}

	/** The dialog that shows this panel: shown, or a new one titled "TITLE" when it is null. */
	protected JDialog dialog(JDialog shown, ImageIcon icon) {
		if (shown != null) {
			return shown;
		}
		JDialog dialog = new JDialog(CommonsApp.getMainWindow(), text("TITLE"));
		dialog.setIconImage(icon.getImage());
		dialog.getContentPane().add(this);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		return dialog;
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
