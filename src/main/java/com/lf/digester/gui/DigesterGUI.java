/*
 * Starts the program: makes the settings folder in the user's home, loads the settings, sets the
 * log file, then builds the main window on the event thread and queues the start. createWindow
 * wires the file, network and output views to one ServiceRegistry, gives both browsers check and
 * generate menus, splits the arguments into VFS URLs and plain names for the Project, and hooks up
 * the menu items. The window starts with the wait cursor. main then runs a project starter when
 * arguments were given, or else a welcome starter, and clears the wait cursor afterwards.
 * onCheckFinished, initHelp and initHelpContext set up F1 help from a client property on each tab.
 */
package com.lf.digester.gui;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.prefs.Settings;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.service.log.LogHost;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.check.CheckMenu;
import com.lf.digester.check.CheckOptions;
import com.lf.digester.checksum2.ChecksumMenu;
import com.lf.digester.checksum2.OptionsWindow;
import com.lf.digester.compare.DigesterPreferences;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.Project;
import com.lf.digester.sync.SyncWindow;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.vfs2.FileObject;

/** Starts Digester: arguments are file names or VFS URLs of digest files to check. */
public class DigesterGUI {

	/**
	 * Written inside the invokeAndWait lambda in main and read later by main, exit and the help
	 * methods, so it is null until createWindow returns.
	 */
	static MainWindow window;

	@Translations(entries = {
		@Translation(key = "TAB_FILES", text = "Files"),
		@Translation(key = "TAB_NETWORK", text = "Network Files"),
		@Translation(key = "TAB_OUTPUT", text = "Output"),
		@Translation(key = "PAGE_SUPPRESSED", text = "Suppressed Dialogs"),
		@Translation(key = "PAGE_SUPPRESSED_TEXT", text = "Checked dialogs are shown; uncheck one to suppress it"),
		@Translation(key = "CHECK_FINISHED", text = "The check of the given files has finished")
	})
	private DigesterGUI() {
	}

	public static void main(String[] args) throws Exception {
		// mkdirs does nothing when the folder already exists, and its result is not checked.
		File home = new File(System.getProperty("user.home"), ".digester");
		home.mkdirs();
		CommonsApp.loadSettings(new File(home, "digester.properties"));
		File log = new File(home, "digester.log");
		CommonsCore.setLogFile(log, null);
		// invokeAndWait blocks until createWindow has finished on the event thread, so window and
		// window.project are set when the next line reads them.
		SwingUtilities.invokeAndWait(() -> window = createWindow(args, log));
		// The starter is chosen on the main thread but runs on the event thread; the wait cursor
		// set at the end of createWindow is cleared only after it returns.
		Runnable starter = args.length > 0 ? new ProjectStarter(window, window.project) : new WelcomeStarter(window);
		SwingUtilities.invokeLater(() -> {
			starter.run();
			window.mainMenu.setBusy(false);
		});
	}

	private static MainWindow createWindow(String[] args, File log) {
		MainWindow w = new MainWindow();
		CommonsApp.setMainWindow(w);
		ServiceRegistry registry = new ServiceRegistry(w.mainMenu.messageBar);
		FileBrowser files = new FileBrowser();
		VfsBrowser network = new VfsBrowser();
		TaskPrinter output = new TaskPrinter();
		CheckOptions check = new CheckOptions(registry);
		OptionsWindow generate = new OptionsWindow(registry);
		SyncWindow sync = new SyncWindow(registry, generate);
		registry.register(files);
		registry.register(network);
		registry.register(output);
		registry.register(check);
		registry.register(generate);
		registry.register(new LogHost());
		files.addMenuProvider(new CheckMenu(check));
		files.addMenuProvider(new ChecksumMenu(generate));
		network.addMenuProvider(new CheckMenu(check));
		network.addMenuProvider(new ChecksumMenu(generate));
		w.tabs.addTab(AppContext.getText(DigesterGUI.class, "TAB_FILES"), files);
		w.tabs.addTab(AppContext.getText(DigesterGUI.class, "TAB_NETWORK"), network);
		w.tabs.addTab(AppContext.getText(DigesterGUI.class, "TAB_OUTPUT"), output);

		List<String> names = new ArrayList<>();
		List<FileObject> objects = new ArrayList<>();
		for (String arg : args) {
			if (arg.matches("[A-Za-z][A-Za-z0-9+.-]+://.*")) objects.add(VFSUtils.getURL(VFSLibSettings.getManagerNetwork(), arg));
			else names.add(arg);
		}
		w.project = new Project(names.toArray(new String[0]), objects.toArray(new FileObject[0]), log.getPath(), w.tabs, registry, w.progress);
		// This runs after the Project exists; GuiMessages wraps the registry that SyncTask later
		// reaches through getDialogHost().
		AppContext.getInstance().init(w, new GuiMessages(registry));
		Settings.put("OptionsSuppressed", new SuppressedOptions("OptionsSuppressed", AppContext.getText(DigesterGUI.class, "PAGE_SUPPRESSED"),
				AppContext.getText(DigesterGUI.class, "PAGE_SUPPRESSED_TEXT")));

		// Clicking the check view's button makes the menu item run the same action as that button.
		w.mainMenu.menuItemCheckFile_I18N.addActionListener(e -> check.buttonCheck_I18N.doClick());
		w.mainMenu.menuItemCheckOptions.addActionListener(e -> check.showWindow());
		w.mainMenu.menuItemGenerateOptions.addActionListener(e -> generate.showWindow());
		w.mainMenu.menuItemSync.addActionListener(e -> sync.showWindow());
		w.mainMenu.menuItemPreferences.addActionListener(
				e -> new DigesterPreferences(w, new Settings(CommonsApp.getSettings())).setVisible(true));
		w.mainMenu.menuItemExit.addActionListener(e -> exit());
		// With DO_NOTHING_ON_CLOSE, closing the frame goes through exit(), so the settings are
		// stored before the program ends.
		w.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		w.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		w.setVisible(true);
		// The wait cursor stays until the runnable queued in main has run.
		w.mainMenu.setBusy(true);
		return w;
	}

	private static void exit() {
		// The settings are stored first, because System.exit ends the process right after.
		CommonsApp.storeSettings();
		window.dispose();
		System.exit(0);
	}

	/** Called when the check of the start's files ended normally: sets up help as the welcome does. */
	static void onCheckFinished() {
		initHelp();
		initHelpContext();
		String text = AppContext.getText(DigesterGUI.class, "CHECK_FINISHED");
		AppContext.log(Level.INFO, text);
		window.mainMenu.messageBar.showMessage(text, com.lf.commons.ui.status.MessageType.INFO, 10000);
	}

	/** F1 opens the help page of the focused view. */
	static void initHelp() {
		// Registered WHEN_IN_FOCUSED_WINDOW so F1 works wherever the focus is in the frame. The
		// help id is read from the selected tab's "helpId" property, which stays null until
		// initHelpContext has run.
		SwingUtilities.invokeLater(() -> window.getRootPane().registerKeyboardAction(e -> {
			JComponent tab = (JComponent) window.tabs.getSelectedComponent();
			CommonsCore.showHelp((String) tab.getClientProperty("helpId"));
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW));
	}

	/** Gives each view its help id. */
	static void initHelpContext() {
		// Ids go by tab position, and any tab past the last id uses the last one. The three tabs
		// built here get FILES, NETWORK and OUTPUT; a tab at index 4 would get ids[min(4, 3)],
		// which is LOG.
		String[] ids = { "DIGESTER_HELP_ID_FILES", "DIGESTER_HELP_ID_NETWORK", "DIGESTER_HELP_ID_OUTPUT", "DIGESTER_HELP_ID_LOG" };
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < window.tabs.getTabCount(); i++) {
				((JComponent) window.tabs.getComponentAt(i)).putClientProperty("helpId", AppContext.getHelpId(ids[Math.min(i, ids.length - 1)]));
			}
		});
	}
}
