package com.lf.digester.check;

import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.digester.core.AppContext;
import com.lf.digester.gui.DigesterGUI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In the started program: Check on a data file selected in the local browser checks it through the x.iso.sha1 beside it. */
class CheckAlternateTest {

	@TempDir
	Path dir;

	@Test
	void dataFileIsCheckedThroughItsDigestFile() throws Exception {
		Files.writeString(dir.resolve("x.iso"), "disk image");
		Files.writeString(dir.resolve("x.iso.sha1"), CheckRun.hex("SHA-1", "disk image") + "  x.iso\n");
		DigesterGUI.main(new String[0]);
		ServiceRegistry registry = AppContext.getInstance().getGuiMessages().getDialogHost();
		FileBrowser browser = (FileBrowser) registry.findServices(FileBrowser.class)[0];
		CheckOptions options = (CheckOptions) registry.findServices(CheckOptions.class)[0];
		File data = dir.resolve("x.iso").toFile();
		assertTrue(options.isAlternate(data, false));
		assertTrue(Arrays.equals(new File[] { dir.resolve("x.iso.sha1").toFile() }, options.resolveFiles(new File[] { data })));

		SwingUtilities.invokeAndWait(() -> {
			((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, browser)).setSelectedComponent(browser);
			browser.setFolder(dir.toFile());
			find(browser, JList.class, l -> true).setSelectedValue(data.getAbsoluteFile(), false);
			options.buttonCheck_I18N.doClick();
		});
		JEditorPane report = waitFor(JEditorPane.class, p -> p.getText().startsWith("Entries checked: 1 (matching: 1,"));
		TaskPrinter output = (TaskPrinter) registry.findServices(TaskPrinter.class)[0];
		assertTrue(output.getText().contains("OK: " + data.getAbsolutePath() + " (SHA1)"), output.getText());
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(report).setVisible(false));
	}
}
