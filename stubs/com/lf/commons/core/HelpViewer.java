/* Stand-in for the maker's help system: a plain window that names the help page of an id. */
package com.lf.commons.core;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class HelpViewer {

	private JFrame frame;
	private JLabel page;

	void show(String helpId) {
		SwingUtilities.invokeLater(() -> {
			if (frame == null) {
				frame = new JFrame("Help");
				page = new JLabel();
				frame.getContentPane().add(page, BorderLayout.CENTER);
				frame.setSize(400, 200);
			}
			page.setText("Help page: " + helpId);
			frame.setVisible(true);
		});
	}
}
