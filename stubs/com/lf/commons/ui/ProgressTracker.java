/* Replacement for the maker's ui library: the main window's progress bar that tasks report to. */
package com.lf.commons.ui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressTracker extends JProgressBar {

	public ProgressTracker() {
		setStringPainted(true);
		setString("");
	}

	/** Shows text and done of total; total 0 clears the bar. */
	public void setProgress(String text, int done, int total) {
		SwingUtilities.invokeLater(() -> {
			setMaximum(Math.max(total, 1));
			setValue(total == 0 ? 0 : done);
			setString(text);
		});
	}
}
