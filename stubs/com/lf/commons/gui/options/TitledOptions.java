/*
 * Replacement for the maker's preferences library: a preference page with a title and a text;
 * pages with settings load them from and apply them to the program's options.
 */
package com.lf.commons.gui.options;

import com.lf.commons.options.Options;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitledOptions extends JPanel {

	protected final Box rows = Box.createVerticalBox();

	public TitledOptions() {
		this("", "");
	}

	public TitledOptions(String text, String label) {
		super(new BorderLayout(5, 5));
		setName(text);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(new JLabel("<html><b>" + text + "</b><br>" + label), BorderLayout.NORTH);
		add(rows, BorderLayout.CENTER);
	}

	/** Shows the values of options. */
	public void load(Options options) {
	}

	/** Writes the page's values into options. */
	public void apply(Options options) {
	}

	protected void addRow(String type, String description) {
		rows.add(new JLabel("<html><b>" + type + "</b>: " + description));
	}
}
