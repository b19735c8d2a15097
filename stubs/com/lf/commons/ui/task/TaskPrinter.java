/* Replacement for the maker's task library: the output view that tasks print their messages to. */
package com.lf.commons.ui.task;

import com.lf.commons.service.Service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TaskPrinter extends JPanel implements Service {

	private final JTextPane output = new JTextPane();

	public TaskPrinter() {
		super(new BorderLayout());
		output.setEditable(false);
		add(new JScrollPane(output), BorderLayout.CENTER);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/** Appends a line; type "err" prints it in red. */
	public void print(String message, String type) {
		SwingUtilities.invokeLater(() -> {
			SimpleAttributeSet style = new SimpleAttributeSet();
			StyleConstants.setForeground(style, "err".equals(type) ? Color.RED : Color.BLACK);
			try {
				output.getDocument().insertString(output.getDocument().getLength(), message + "\n", style);
			} catch (Exception ignored) {
			}
		});
	}
}
