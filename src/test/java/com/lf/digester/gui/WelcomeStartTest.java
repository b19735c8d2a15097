package com.lf.digester.gui;

import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.pressLater;
import static com.lf.digester.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.core.AppContext;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start without arguments, the browsers' menus and the preferences. */
class WelcomeStartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "alpha");
		Files.deleteIfExists(Path.of(System.getProperty("user.home"), ".digester", "digester.properties"));
		DigesterGUI.main(new String[0]);
		for (int i = 0; i < 200 && !DigesterGUI.window.isReady(); i++) Thread.sleep(50);
	}

	@Test
	void welcomeTextAndLogTab() throws Exception {
		assertTrue(DigesterGUI.window.isReady());
		String welcome = AppContext.getText(GuiMessages.class, "WELCOME");
		for (int i = 0; i < 100 && !welcome.equals(DigesterGUI.window.mainMenu.messageBar.getText()); i++) Thread.sleep(50);
		assertEquals(welcome, DigesterGUI.window.mainMenu.messageBar.getText());
		assertTrue(DigesterGUI.window.tabs.indexOfTab("LogFileTab") >= 0);
	}

	@Test
	void localBrowserMenuShowsCheckAndGenerate() throws Exception {
		FileBrowser browser = (FileBrowser) DigesterGUI.window.project.getHost().registry.findServices(FileBrowser.class)[0];
		SwingUtilities.invokeAndWait(() -> {
			DigesterGUI.window.tabs.setSelectedComponent(browser);
			browser.setFolder(dir.toFile());
		});
		rightClickFirstRow(browser);
		assertNotNull(waitFor(JMenuItem.class, m -> "Check File".equals(m.getText())));
		assertNotNull(waitFor(JMenuItem.class, m -> "Generate Checksum".equals(m.getText())));
	}

	@Test
	void networkBrowserMenuShowsCheckAndGenerate() throws Exception {
		VfsBrowser browser = (VfsBrowser) DigesterGUI.window.project.getHost().registry.findServices(VfsBrowser.class)[0];
		SwingUtilities.invokeAndWait(() -> {
			DigesterGUI.window.tabs.setSelectedComponent(browser);
			JTextField url = find(browser, JTextField.class, f -> true);
			url.setText(dir.toUri().toString());
			url.postActionEvent();
		});
		rightClickFirstRow(browser);
		assertNotNull(waitFor(JMenuItem.class, m -> "Check File".equals(m.getText())));
		assertNotNull(waitFor(JMenuItem.class, m -> "Generate Signature".equals(m.getText())));
	}

	@Test
	void preferencesStoreSuppressedDialogs() throws Exception {
		SwingUtilities.invokeLater(DigesterGUI.window.mainMenu.menuItemPreferences::doClick);
		JCheckBox box = waitFor(JCheckBox.class, b -> b.getText().contains("Apply generate/refresh options"));
		assertTrue(box.isSelected());
		SwingUtilities.invokeAndWait(() -> box.setSelected(false));
		pressLater("OK");
		for (int i = 0; i < 100 && box.isShowing(); i++) Thread.sleep(50);
		assertEquals("false", CommonsApp.getSettings().getProperty("OptionsSuppressed.SUPPRESSED_SYNC_GENERATE_OPTIONS"));
		String stored = Files.readString(new File(System.getProperty("user.home"), ".digester/digester.properties").toPath());
		assertTrue(stored.contains("OptionsSuppressed.SUPPRESSED_SYNC_GENERATE_OPTIONS=false"));
	}

	private static void rightClickFirstRow(java.awt.Component browser) throws Exception {
		JList list = find(browser, JList.class, l -> true);
		for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++) Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = list.getCellBounds(0, 0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
					r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
	}
}
