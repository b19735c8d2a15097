/* Replacement for the maker's log view: a read-only text view of a log file. */
package com.lf.commons.service.log;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class LogFileTab extends JPanel {

	final File file;
	private final JTextArea text = new JTextArea();

	/** Shows the log file at logPath; the option is not used. */
	public LogFileTab(String logPath, Object option) {
		super(new BorderLayout());
		file = new File(logPath);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text));
		reload();
	}

	/** Reads the file again and scrolls to its end; callable from any thread. */
	public void reload() {
		SwingUtilities.invokeLater(() -> {
			try {
				text.setText(file.isFile() ? Files.readString(file.toPath()) : "");
			} catch (IOException e) {
				text.setText(e.toString());
			}
			text.setCaretPosition(text.getDocument().getLength());
		});
	}
}
