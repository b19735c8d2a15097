/*
 * Starts the GUI with two digest files, for a.txt and b.txt, as arguments. It steps through the
 * license hint by pressing Import License..., OK and Continue, then waits for the message bar to
 * say the check finished. It asserts that no license was set, that both digest files appear in the
 * output view, and that F1 opens the files help page.
 */
package com.lf.digester.gui;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.press;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.ui.task.TaskPrinter;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start with two digest files: the community hint, the refused import, then the check, and F1 help after it. */
class ProjectStartTest {

	@TempDir
	Path dir;

	@Test
	void hintRefusesImportThenChecksTheFiles() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "alpha");
		Files.writeString(dir.resolve("b.txt"), "beta");
		Path md5 = dir.resolve("a.txt.md5");
		Path sha1 = dir.resolve("b.txt.sha1");
		// GNU lines with the binary-mode '*', one digest file per text file.
		Files.writeString(md5, hex("MD5", "alpha") + " *a.txt\n");
		Files.writeString(sha1, hex("SHA-1", "beta") + " *b.txt\n");

		DigesterGUI.main(new String[] { md5.toString(), sha1.toString() });
		press("Import License...");
		// OK is pressed only after the refusal text shows.
		waitFor(JLabel.class, l -> l.getText() != null && l.getText().contains("refused"));
		press("OK");
		press("Continue");
		waitUntil(() -> "The check of the given files has finished".equals(DigesterGUI.window.mainMenu.messageBar.getText()));

		assertNull(DigesterGUI.window.project.getLicense());
		// The output view comes from the project host's registry.
		TaskPrinter output = (TaskPrinter) DigesterGUI.window.project.getHost().registry.findServices(TaskPrinter.class)[0];
		assertTrue(outputText(output).contains("a.txt.md5"), outputText(output));
		assertTrue(outputText(output).contains("b.txt.sha1"), outputText(output));

		// F1 is fired through the root pane's bound action, with no event.
		SwingUtilities.invokeAndWait(() -> DigesterGUI.window.getRootPane()
				.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)).actionPerformed(null));
		assertNotNull(waitFor(JLabel.class, l -> "Help page: DIGESTER_HELP_ID_FILES".equals(l.getText())));
	}

	/**
	 * getBytes uses the default charset; for this ASCII text it gives the same bytes the files
	 * hold.
	 */
	private static String hex(String algorithm, String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes()));
	}
}
