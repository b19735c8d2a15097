/* Replacement for the maker's widgets library: a scrolled list of named check boxes. */
package com.lf.commons.widgets.selection;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CheckList extends JScrollPane {

	private final JPanel list = new JPanel();

	public CheckList() {
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		setViewportView(list);
	}

	/** Adds an unchecked box showing text, known by name. */
	public JCheckBox addItem(String name, String text) {
		JCheckBox box = new JCheckBox(text);
		box.setName(name);
		list.add(box);
		return box;
	}

	public void select(String name) {
		for (Component c : list.getComponents()) {
			if (name.equals(c.getName())) ((JCheckBox) c).setSelected(true);
		}
	}
}
