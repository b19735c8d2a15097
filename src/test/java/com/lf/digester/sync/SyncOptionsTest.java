/*
 * Checks two things in the sync window. First, choosing a Generate options template asks before
 * copying its check boxes into the window, until that question is suppressed, and it asks again
 * once the preferences re-enable it. Second, the CLI argument and Ant views print the options
 * chosen. Each test gets a fresh SyncFixture, and the template the first test adds is removed
 * before the fixture closes.
 */
package com.lf.digester.sync;

import static com.lf.digester.GuiTestSupport.flush;
import static com.lf.digester.GuiTestSupport.pressLater;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.sync.SyncFixture.click;
import static com.lf.digester.sync.SyncFixture.folder;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static com.lf.digester.sync.SyncTargetsTest.answer;
import static com.lf.digester.sync.SyncTargetsTest.noChoiceDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.StandardDialog;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.options.Options;
import com.lf.commons.prefs.Settings;
import com.lf.digester.compare.DigesterPreferences;

import java.awt.Frame;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Generate options templates copied into the window, and the CLI arguments and Ant task shown. */
class SyncOptionsTest {

	@TempDir
	Path dir;
	SyncFixture f;

	@BeforeEach
	void open() throws Exception {
		f = new SyncFixture();
	}

	@AfterEach
	void close() throws Exception {
		// Runs after every test, including one that never added Sha; removing an absent key
		// changes nothing.
		f.generate.templates.map.remove("Sha");
		f.close();
	}

	void choose(String template) {
		JComboBox<String> combo = f.window.optionsTemplateSelector.getComponent();
		// invokeLater because the selection can open a question that the test then answers.
		SwingUtilities.invokeLater(() -> combo.setSelectedItem(template));
	}

	@Test
	void generateTemplateAsksThenAppliesUntilSuppressedAndPreferencesBringItBack() throws Exception {
		// The template turns MD5 off and SHA-1 and BSD target on, so applying it changes three
		// visible check boxes.
		Options sha = new Options();
		sha.set("checkBoxMD5", false);
		sha.set("checkBoxSHA1", true);
		sha.set("checkBoxBSDTarget", true);
		f.generate.templates.map.put("Sha", sha);
		// Reloaded after the put so the selector can offer Sha.
		f.window.reloadTemplates();
		flush();
		choose("Sha");
		answer("Apply");
		waitUntil(() -> f.window.checkBoxSHA1_I18N.isSelected() && f.window.checkBoxBSDTarget_I18N.isSelected()
				&& !f.window.checkBoxMD5_I18N.isSelected());

		choose("Default");
		// Ticking this box before Apply suppresses the template question from then on.
		JCheckBox noShow = waitFor(JCheckBox.class, b -> "Don't show this again".equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> noShow.setSelected(true));
		answer("Apply");
		waitUntil(() -> f.window.checkBoxMD5_I18N.isSelected() && !f.window.checkBoxSHA1_I18N.isSelected());
		choose("Sha");
		// No question is expected, so the pause gives one time to appear before checking that none
		// did; MD5 still ticked shows Sha was not applied either.
		Thread.sleep(500);
		noChoiceDialog();
		assertTrue(f.window.checkBoxMD5_I18N.isSelected());

		// Makes sure the suppressed-options entry exists in the settings the preferences dialog is
		// built from.
		if (!Settings.contains("OptionsSuppressed")) Settings.put("OptionsSuppressed", new SuppressedOptions("OptionsSuppressed", "Suppressed", ""));
		// Opened with invokeLater so the test thread stays free to find and press its controls.
		SwingUtilities.invokeLater(() -> new DigesterPreferences((Frame) null, new Settings(CommonsApp.getSettings())).setVisible(true));
		// Ticking this entry and pressing OK brings the question back, which the Cancel answered
		// at the end proves.
		JCheckBox page = waitFor(JCheckBox.class, b -> b.getText().contains("Apply generate/refresh options"));
		SwingUtilities.invokeAndWait(() -> page.setSelected(true));
		pressLater("OK");
		waitUntil(() -> !page.isShowing());
		choose("Default");
		answer("Cancel");
	}

	static void close(JEditorPane text) throws InterruptedException {
		click(((StandardDialog) SwingUtilities.getWindowAncestor(text)).getOkButton());
		waitUntil(() -> !text.isShowing());
	}

	@Test
	void cliArgumentsAndAntShowTheOptions() throws Exception {
		// The source folder's name has a space, so the CLI text quotes it, while the first
		// folder's path is printed bare.
		Path source = folder(dir, "my source", "a.txt"), first = folder(dir, "first");
		f.source(source);
		f.target("one", first);
		click(f.window.checkBoxOverwrite_I18N);
		// Ticking Overwrite asks first; answering Yes lets the tick stay.
		answer("Yes");
		waitUntil(() -> f.window.checkBoxOverwrite_I18N.isSelected());
		click(f.window.checkBoxMD5_I18N);
		click(f.window.checkBoxGNUTarget_I18N);

		click(f.window.buttonCLIArgs_I18N);
		JEditorPane cli = waitFor(JEditorPane.class, p -> p.getText().startsWith("--sync"));
		// The expected flags run --gnu-target, --md5, --overwrite, the reverse of the order in
		// which the boxes were clicked.
		assertEquals("--sync --gnu-target --md5 --overwrite --results --target one --copy '" + source + "' " + first, cli.getText());
		close(cli);

		click(f.window.buttonAnt_I18N);
		JEditorPane ant = waitFor(JEditorPane.class, p -> p.getText().contains("<target name=\"sync\">"));
		// The exec block must list --sync, --gnu-target and --md5 in that order, and the source
		// path appears as its own arg element, unquoted.
		assertTrue(ant.getText().contains("<exec executable=\"digester\" failonerror=\"true\">\n      <arg value=\"--sync\"/>\n"
				+ "      <arg value=\"--gnu-target\"/>\n      <arg value=\"--md5\"/>\n") && ant.getText().contains("<arg value=\"" + source + "\"/>"), ant.getText());
		close(ant);
	}
}
