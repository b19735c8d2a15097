/*
 * Keeps one shared instance made when the class loads, with its task sink and key ring built
 * alongside, while the main window and message set stay null until init is called. getProgress
 * reaches the progress tracker through the main window's project, so it needs init to have run
 * first; decorate instead checks for a missing window. The static text getters all forward to
 * CommonsApp.getMessage, the register and unregister methods to CommonsApp's dialog registry, and
 * log to CommonsCore.
 */
package com.lf.digester.core;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.core.CommonsCore;

import com.lf.commons.pgp.PgpKeyring;
import com.lf.commons.ui.ProgressTracker;
import com.lf.digester.gui.GuiMessages;
import com.lf.digester.gui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The application's singleton: texts, main frame, key ring, task sink, help ids and dialog
 * registration. The text getters are the names the program's classes use for one lookup.
 */
public class AppContext {

	/**
	 * Created eagerly, so getInstance never returns null and needs no locking.
	 */
	private static final AppContext INSTANCE = new AppContext();

	private MainWindow mainFrame;
	private GuiMessages guiMessages;
	private final TaskSink taskSink = new TaskSink();
	private final PgpKeyring keyring = new PgpKeyring();

	public static AppContext getInstance() {
		return INSTANCE;
	}

	/** Called by the start once the main window exists. */
	public void init(MainWindow mainWindow, GuiMessages messages) {
		this.mainFrame = mainWindow;
		this.guiMessages = messages;
	}

	public MainWindow getMainFrame() {
		return mainFrame;
	}

	public GuiMessages getGuiMessages() {
		return guiMessages;
	}

	public TaskSink getTaskSink() {
		return taskSink;
	}

	public PgpKeyring getKeyring() {
		return keyring;
	}

	/**
	 * Throws a NullPointerException before init, since mainFrame is still null then.
	 */
	public ProgressTracker getProgress() {
		return mainFrame.getProject().getProgress();
	}

	/** Gives a dialog the main window's icon. */
	public void decorate(JDialog dialog) {
		// Skipped before init, so a dialog made during start-up keeps its default icons.
		if (mainFrame != null) dialog.setIconImages(mainFrame.getIconImages());
	}

	/** The help page id of a help key. */
	public static String getHelpId(String key) {
		// The key is returned unchanged: help key and page id are the same string.
		return key;
	}

	/**
	 * Units and dialogs go to the same CommonsApp registry, so their names share one space.
	 */
	public static void registerUnit(String name, Object unit) {
		CommonsApp.registerDialog(name, unit);
	}

	public static void unregisterUnit(String name) {
		CommonsApp.unregisterDialog(name);
	}

	public static void registerDialog(String name, Object dialog) {
		CommonsApp.registerDialog(name, dialog);
	}

	public static void endDialog(String name) {
		CommonsApp.unregisterDialog(name);
	}

	public static String getText(Class type, String key) {
		return CommonsApp.getMessage(type, key);
	}

	public static String getMessage(Class type, String key) {
		return CommonsApp.getMessage(type, key);
	}

	public static String getMessage(Class type, String key, String[] names, String[] values) {
		return CommonsApp.getMessage(type, key, names, values);
	}

	public static String getString(Class type, String key) {
		return CommonsApp.getMessage(type, key);
	}

	public static String getString(Class type, String key, String[] names, String[] values) {
		return CommonsApp.getMessage(type, key, names, values);
	}

	public static String translate(Class type, String key) {
		return CommonsApp.getMessage(type, key);
	}

	public static String getFormattedText(Class type, String key, String[] names, String[] values) {
		return CommonsApp.getMessage(type, key, names, values);
	}

	/** Sets the text of each "_I18N" named label or button below component that type declares. */
	public static void localize(Component component, Class type) {
		String name = component.getName();
		// The whole name, suffix included, is the lookup key.
		if (name != null && name.endsWith("_I18N")) {
			String text = CommonsApp.getMessage(type, name);
			// A text equal to the key is not applied, so the component keeps the text it had.
			if (!text.equals(name)) {
				if (component instanceof JLabel label) label.setText(text);
				else if (component instanceof AbstractButton button) button.setText(text);
			}
		}
		// Recurses into every container, a matched button included; a panel holding a label named
		// "NAME_I18N" gets that label's text from the type's "NAME_I18N" entry.
		if (component instanceof Container container) {
			for (Component child : container.getComponents()) localize(child, type);
		}
	}

	public static void log(Level level, String message) {
		// CommonsCore takes the message first and the level second, the reverse of this method.
		CommonsCore.logMessage(message, level);
	}
}
