/*
 * Replacement for the maker's swing library: a tab header with title, icon and close button. Its
 * owner closes the selected tab, so the button is enabled on the selected tab only (see refresh).
 */
package com.lf.commons.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ClosableTabComponent extends JPanel {

	private static final String CLOSE_COMMAND = "closeTab";

	private final JButton closeButton = new JButton("\u00d7");
	private final String toolTip;
	private final boolean closable;

	public ClosableTabComponent(String title, Icon icon, String toolTip, boolean closable) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.toolTip = toolTip;
		this.closable = closable;
		setOpaque(false);
		// The label has no tooltip of its own, so clicks on it reach the tabbed pane and select the tab.
		add(new JLabel(title, icon, JLabel.LEFT));
		closeButton.setActionCommand(CLOSE_COMMAND);
		closeButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		closeButton.setContentAreaFilled(false);
		closeButton.setFocusable(false);
		closeButton.setVisible(closable);
		add(closeButton);
	}

	public static String getCloseCommand() {
		return CLOSE_COMMAND;
	}

	/** The listener gets the close button as source and getCloseCommand() as command. */
	public void addCloseListener(ActionListener listener) {
		closeButton.addActionListener(listener);
	}

	/** Updates the button and the tab's tooltip for this tab's current index. */
	public void refresh() {
		JTabbedPane pane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
		if (pane == null) return;
		int index = pane.indexOfTabComponent(this);
		pane.setToolTipTextAt(index, toolTip);
		closeButton.setEnabled(closable && index == pane.getSelectedIndex());
	}
}
