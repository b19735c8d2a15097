package com.lf.digester.gui;

import static com.lf.digester.GuiTestSupport.press;
import static com.lf.digester.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.ui.task.TaskPrinter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start with two digest files: the community hint, the refused import, then the check. */
class ProjectStartTest {

	@TempDir
	Path dir;

	@Test
	void hintRefusesImportThenChecksTheFiles() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "alpha");
		Files.writeString(dir.resolve("b.txt"), "beta");
		Path md5 = dir.resolve("a.txt.md5");
		Path sha1 = dir.resolve("b.txt.sha1");
		Files.writeString(md5, hex("MD5", "alpha") + " *a.txt\n");
		Files.writeString(sha1, hex("SHA-1", "beta") + " *b.txt\n");

		DigesterGUI.main(new String[] { md5.toString(), sha1.toString() });
		press("Import License...");
		waitFor(JLabel.class, l -> l.getText() != null && l.getText().contains("refused"));
		press("OK");
		press("Continue");
		for (int i = 0; i < 400 && !DigesterGUI.window.isReady(); i++) Thread.sleep(50);

		assertTrue(DigesterGUI.window.isReady());
		assertNull(DigesterGUI.window.project.getLicense());
		TaskPrinter output = (TaskPrinter) DigesterGUI.window.project.getHost().registry.findServices(TaskPrinter.class)[0];
		assertTrue(output.getText().contains("a.txt.md5"), output.getText());
		assertTrue(output.getText().contains("b.txt.sha1"), output.getText());
	}

	private static String hex(String algorithm, String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes()));
	}
}
