/*
 * Builds the menu bar's File and Tools menus from translated texts. Its items and message bar are
 * package-visible so DigesterGUI can attach listeners and MainWindow can place the message bar in
 * its status row. setBusy switches the frame's cursor between wait and default.
 */
package com.lf.digester.gui;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.digester.core.AppContext;

import java.awt.Cursor;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** The main window's menu bar and its message bar. */
public class MainMenu extends JMenuBar {

	/**
	 * Set in the constructor rather than in the field initializer, because it also gets an icon
	 * there.
	 */
	final JMenuItem menuItemCheckFile_I18N;
	final JMenuItem menuItemCheckOptions = item("ITEM_CHECK_OPTIONS");
	final JMenuItem menuItemGenerateOptions = item("ITEM_GENERATE_OPTIONS");
	final JMenuItem menuItemSync = item("ITEM_SYNC");
	final JMenuItem menuItemPreferences = item("ITEM_PREFERENCES");
	final JMenuItem menuItemExit = item("ITEM_EXIT");
	/**
	 * Not added to this bar; MainWindow puts it in the frame's status row.
	 */
	final MessageLabel messageBar = new MessageLabel();

	@Translations(entries = {
		@Translation(key = "MENU_FILE", text = "File"),
		@Translation(key = "MENU_TOOLS", text = "Tools"),
		@Translation(key = "ITEM_CHECK_FILE", text = "Check File"),
		@Translation(key = "ITEM_CHECK_OPTIONS", text = "Check Options..."),
		@Translation(key = "ITEM_GENERATE_OPTIONS", text = "Generate Options..."),
		@Translation(key = "ITEM_SYNC", text = "Synchronize..."),
		@Translation(key = "ITEM_PREFERENCES", text = "Preferences..."),
		@Translation(key = "ITEM_EXIT", text = "Exit")
	})
	MainMenu() {
		menuItemCheckFile_I18N = item("ITEM_CHECK_FILE");
		menuItemCheckFile_I18N.setIcon(IconRegistry.getInstance().getIcon(getClass().getResource("/com/lf/digester/resource/check_16.png")));
		JMenu file = new JMenu(AppContext.getText(MainMenu.class, "MENU_FILE"));
		file.add(menuItemCheckFile_I18N);
		file.addSeparator();
		file.add(menuItemExit);
		JMenu tools = new JMenu(AppContext.getText(MainMenu.class, "MENU_TOOLS"));
		tools.add(menuItemCheckOptions);
		tools.add(menuItemGenerateOptions);
		tools.add(menuItemSync);
		tools.addSeparator();
		tools.add(menuItemPreferences);
		add(file);
		add(tools);
	}

	private static JMenuItem item(String key) {
		return new JMenuItem(AppContext.getText(MainMenu.class, key));
	}

	/** Shows the wait cursor while the program is busy. */
	public void setBusy(boolean busy) {
		Cursor cursor = Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
		// Does nothing while the bar is not yet inside a top-level container.
		if (getTopLevelAncestor() != null) getTopLevelAncestor().setCursor(cursor);
	}

	public MessageLabel getMessageArea() {
		return messageBar;
	}
}
