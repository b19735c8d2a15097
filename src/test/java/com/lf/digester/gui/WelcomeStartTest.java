/*
 * Starts the GUI once for the class with no arguments and waits for the welcome text. It then
 * checks that the log tab exists and that a right click on the local browser's list opens a menu
 * with Check File and Generate Checksum.
 */
package com.lf.digester.gui;

import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.ui.files.FileBrowser;
import com.lf.digester.core.AppContext;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start without arguments and the browsers' menus. */
class WelcomeStartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "alpha");
		DigesterGUI.main(new String[0]);
		String welcome = AppContext.getText(GuiMessages.class, "WELCOME");
		// The window is null until the start has made it.
		waitUntil(() -> DigesterGUI.window != null && welcome.equals(DigesterGUI.window.mainMenu.messageBar.getText()));
	}

	@Test
	void welcomeTextAndLogTab() throws Exception {
		assertTrue(DigesterGUI.window.tabs.indexOfTab("LogFileTab") >= 0);
	}

	@Test
	void localBrowserMenuShowsCheckAndGenerate() throws Exception {
		FileBrowser browser = (FileBrowser) DigesterGUI.window.project.getHost().registry.findServices(FileBrowser.class)[0];
		SwingUtilities.invokeAndWait(() -> {
			DigesterGUI.window.tabs.setSelectedComponent(browser);
			browser.setFolder(dir.toFile());
		});
		JList list = find(browser, JList.class, l -> true);
		// Polls up to 100 times at 50 ms, five seconds in all, for the folder's files to be
		// listed.
		for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++) Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = list.getCellBounds(0, 0);
			// A right-button press 5 pixels inside the first cell, flagged as a popup trigger.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
					r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		assertNotNull(waitFor(JMenuItem.class, m -> "Check File".equals(m.getText())));
		assertNotNull(waitFor(JMenuItem.class, m -> "Generate Checksum".equals(m.getText())));
	}
}
