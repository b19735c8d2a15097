/*
 * Builds a GenerateFixture on a data subfolder holding a.txt and b.txt for each test and drives
 * the Generate options window directly. The tests cover generating and refreshing SHA-1 GNU files
 * checked by sha1sum, closing a window made without a registry, the CLI and Ant dialogs, the
 * exclusion between GNU and BSD targets, and templates created, renamed and removed. The template
 * test also builds a second OptionsWindow on the same registry to see what it reads back from the
 * saved settings.
 */
package com.lf.digester.checksum2;

import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.flush;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static com.lf.digester.checksum2.GenerateFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Generate options window, its listener and its templates. */
class OptionsWindowTest {

	@TempDir
	Path dir;
	/**
	 * A subfolder, so the refresh test can select it from dir.
	 */
	Path data;
	GenerateFixture f;

	@BeforeEach
	void open() throws Exception {
		data = Files.createDirectories(dir.resolve("data"));
		// Each file's content is its own name.
		for (String name : new String[] { "a.txt", "b.txt" }) Files.writeString(data.resolve(name), name);
		f = new GenerateFixture(data.toFile());
	}

	@AfterEach
	void close() throws Exception {
		f.close();
	}

	JCheckBox box(String name) {
		// Each checkbox's component name is its base name plus "_I18N".
		return find(f.window, JCheckBox.class, b -> (name + "_I18N").equals(b.getName()));
	}

	void sha1Gnu() throws Exception {
		// Swaps MD5 for SHA-1; the GNU target, selected by default, stays on.
		SwingUtilities.invokeAndWait(() -> {
			box("checkBoxMD5").setSelected(false);
			box("checkBoxSHA1").setSelected(true);
		});
	}

	@Test
	void generateTwoFilesThenRefreshTheFolder() throws Exception {
		sha1Gnu();
		f.select("a.txt", "b.txt");
		// With both files selected, Generate writes a.txt.sha1 and b.txt.sha1.
		f.generate(f.window.buttonGenerate_I18N::doClick);
		assertEquals(0, run(data.toFile(), "sha1sum", "-c", "a.txt.sha1", "b.txt.sha1"));

		Files.writeString(data.resolve("a.txt"), "changed");
		Files.writeString(data.resolve("c.txt"), "no digest yet");
		// The changed a.txt now fails sha1sum, so passing after the next step shows that Refresh
		// rewrote its digest.
		assertTrue(run(data.toFile(), "sha1sum", "-c", "a.txt.sha1") != 0);
		SwingUtilities.invokeAndWait(() -> f.browser.setFolder(dir.toFile()));
		// Refresh runs on the folder, which is selected from its parent.
		f.select("data");
		f.generate(f.window.buttonRefresh_I18N::doClick);
		assertEquals(0, run(data.toFile(), "sha1sum", "-c", "a.txt.sha1", "b.txt.sha1"));
		// Refresh updates the existing digest files and makes none for c.txt, which had none.
		assertFalse(Files.exists(data.resolve("c.txt.sha1")));
	}

	@Test
	void closeHidesTheWindowWithoutHostServices() throws Exception {
		OptionsWindow[] window = new OptionsWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			// A null registry gives the window no host services.
			window[0] = new OptionsWindow(null);
			window[0].showWindow();
		});
		SwingUtilities.invokeAndWait(window[0].closeButton::doClick);
		waitUntil(() -> !window[0].window.isShowing());
	}

	/** Opens the dialog of the button's popup item and returns the text it shows. */
	String dialogText(JButton button, String item, String title) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
		JMenuItem menuItem = waitFor(JMenuItem.class, m -> item.equals(m.getText()));
		SwingUtilities.invokeAndWait(menuItem::doClick);
		// The pane is picked by its dialog's title, so other editor panes don't match.
		JEditorPane pane = waitFor(JEditorPane.class, p -> SwingUtilities.getWindowAncestor(p) instanceof Dialog d && d.getTitle().equals(title));
		String text = pane.getText();
		Window dialog = SwingUtilities.getWindowAncestor(pane);
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		return text;
	}

	@Test
	void cliArgumentsAndAntShowTheOptions() throws Exception {
		// A name with a space shows how each form quotes paths.
		Files.writeString(data.resolve("a b.txt"), "");
		SwingUtilities.invokeAndWait(() -> {
			f.browser.setFolder(data.toFile());
			f.window.showWindow();
		});
		f.select("a b.txt");
		String args = dialogText(f.window.buttonCLIArgs_I18N, "For Generate", "CLI Arguments: Generate");
		// The default template is MD5 with a GNU target, and the path is single-quoted as one
		// shell word.
		assertEquals("--generate --md5=md5 --gnu-target '" + data.resolve("a b.txt") + "'", args);
		String ant = dialogText(f.window.buttonAnt_I18N, "For Refresh", "Ant Script: Refresh");
		// Ant gives the path its own arg element, without quotes.
		assertTrue(ant.contains("<exec executable=\"digester\" failonerror=\"true\">\n      <arg value=\"--refresh\"/>\n      <arg value=\"--md5=md5\"/>\n"
				+ "      <arg value=\"--gnu-target\"/>\n      <arg value=\"" + data.resolve("a b.txt") + "\"/>"), ant);
	}

	@Test
	void checkingGnuUnchecksBsd() throws Exception {
		JCheckBox gnu = f.window.checkBoxGNUTarget_I18N, bsd = f.window.checkBoxBSDTarget_I18N;
		SwingUtilities.invokeAndWait(() -> {
			gnu.setSelected(false);
			bsd.setSelected(true);
			// The click is the user action under test; the setSelected calls only set up the
			// starting state.
			gnu.doClick();
		});
		flush();
		flush();
		assertTrue(gnu.isSelected());
		assertFalse(bsd.isSelected());
		// Clicking BSD in turn unchecks GNU.
		SwingUtilities.invokeAndWait(bsd::doClick);
		flush();
		flush();
		assertFalse(gnu.isSelected());
	}

	/** Presses the template button, answers its question with name (null: confirms), and waits for the answer's effect. */
	void templateAction(String button, String name) throws Exception {
		AbstractButton b = find(f.window.templateBox, AbstractButton.class, x -> button.equals(x.getText()));
		// Uses invokeLater because the click opens a question dialog, and this thread must still
		// find that dialog's fields.
		SwingUtilities.invokeLater(b::doClick);
		if (name != null) {
			// Only fields and buttons inside a JOptionPane count, so the window's own controls are
			// not matched.
			JTextField field = waitFor(JTextField.class, t -> SwingUtilities.getAncestorOfClass(JOptionPane.class, t) != null);
			SwingUtilities.invokeAndWait(() -> field.setText(name));
		}
		JButton ok = waitFor(JButton.class, x -> "OK".equals(x.getText()) && SwingUtilities.getAncestorOfClass(JOptionPane.class, x) != null);
		SwingUtilities.invokeAndWait(ok::doClick);
		flush();
	}

	@Test
	void templatesCreatedRenamedRemovedAndSelected() throws Exception {
		SwingUtilities.invokeAndWait(f.window::showWindow);
		// New... makes the named template the current one.
		templateAction("New...", "Mine");
		assertEquals("Mine", f.window.getTemplateName());
		SwingUtilities.invokeAndWait(box("checkBoxSHA512")::doClick);
		flush();
		// The SHA-512 choice made in Mine doesn't reach Default, and switching back to Mine
		// restores it.
		SwingUtilities.invokeAndWait(() -> f.window.templateBox.getComponent().setSelectedItem("Default"));
		assertFalse(box("checkBoxSHA512").isSelected());
		SwingUtilities.invokeAndWait(() -> f.window.templateBox.getComponent().setSelectedItem("Mine"));
		assertTrue(box("checkBoxSHA512").isSelected());

		// a start afterwards shows the templates kept, the one in force selected with its choices
		OptionsWindow[] next = new OptionsWindow[1];
		templateAction("Rename...", "Ours");
		// A window built now learns the templates only from the saved settings, which the fixture
		// cleared only when it was made.
		SwingUtilities.invokeAndWait(() -> next[0] = new OptionsWindow(f.registry));
		assertEquals(List.of("Default", "Ours"), List.of(next[0].templateBox.getTemplates()));
		assertEquals("Ours", next[0].templateBox.getSelectedName());
		assertTrue(find(next[0], JCheckBox.class, b -> "checkBoxSHA512_I18N".equals(b.getName())).isSelected());

		// Remove asks only for confirmation, answered with OK. The window then falls back to
		// Default with its choices.
		templateAction("Remove", null);
		assertEquals("Default", f.window.getTemplateName());
		assertFalse(box("checkBoxSHA512").isSelected());
		SwingUtilities.invokeAndWait(() -> next[0] = new OptionsWindow(f.registry));
		assertEquals(List.of("Default"), List.of(next[0].templateBox.getTemplates()));
	}
}
