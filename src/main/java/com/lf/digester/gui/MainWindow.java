/*
 * The application frame: the menu bar, a tab pane that DigesterGUI fills with views, and a status
 * row with the menu's message bar in the centre and a progress tracker on the right.
 */
package com.lf.digester.gui;

import com.lf.commons.swing.IconRegistry;
import com.lf.commons.ui.ProgressTracker;
import com.lf.digester.core.Project;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The main window: the menu, the tabs of the views and the message and progress bars. */
public class MainWindow extends JFrame {

	/** Set once the start has finished. */
	static class StartState {
		volatile boolean ready;
	}

	final MainMenu mainMenu = new MainMenu();
	final StartState startState = new StartState();
	final JTabbedPane tabs = new JTabbedPane();
	final ProgressTracker progress = new ProgressTracker();
	/**
	 * Null until DigesterGUI.createWindow assigns it, after the frame is built.
	 */
	Project project;

	MainWindow() {
		super("Digester");
		setIconImage(IconRegistry.getInstance().getIcon(getClass().getResource("/com/lf/digester/resource/check_16.png")).getImage());
		setJMenuBar(mainMenu);
		JPanel status = new JPanel(new BorderLayout(5, 0));
		status.add(mainMenu.messageBar, BorderLayout.CENTER);
		status.add(progress, BorderLayout.EAST);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	public MainMenu getStatusBar() {
		return mainMenu;
	}

	public Project getProject() {
		return project;
	}
}
