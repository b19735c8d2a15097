package com.lf.digester.check;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;

import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.core.AppContext;
import com.lf.digester.gui.DigesterGUI;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A check started as the user starts it: the report dialog's text and the lines the check added to the output view. */
public final class CheckRun {

	public final String report;
	public final String output;

	private CheckRun(String report, String output) {
		this.report = report;
		this.output = output;
	}

	/**
	 * In the started program, opens folder in the Files tab (a URL in the Network Files tab),
	 * selects the named files there, presses Check in the check options and waits for the report
	 * dialog, which it closes so that no later test presses its OK.
	 */
	public static CheckRun of(String folder, String... names) throws Exception {
		if (AppContext.getInstance().getGuiMessages() == null)
			DigesterGUI.main(new String[0]);
		ServiceRegistry registry = AppContext.getInstance().getGuiMessages().getDialogHost();
		JComponent browser = (JComponent) registry.findServices(folder.contains("://") ? VfsBrowser.class : FileBrowser.class)[0];
		CheckOptions options = (CheckOptions) registry.findServices(CheckOptions.class)[0];
		TaskPrinter output = (TaskPrinter) registry.findServices(TaskPrinter.class)[0];
		int before = outputText(output).length();
		SwingUtilities.invokeAndWait(() -> {
			((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, browser)).setSelectedComponent(browser);
			JTextField location = find(browser, JTextField.class, f -> true);
			location.setText(folder);
			location.postActionEvent();
			JList<?> list = find(browser, JList.class, l -> true);
			list.setSelectedIndices(IntStream.range(0, list.getModel().getSize())
					.filter(i -> List.of(names).stream().anyMatch(n -> list.getModel().getElementAt(i).toString().endsWith("/" + n))).toArray());
			options.buttonCheck_I18N.doClick();
		});
		JEditorPane report = waitFor(JEditorPane.class, p -> p.getText().startsWith("Entries checked: "));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(report).setVisible(false));
		return new CheckRun(report.getText(), outputText(output).substring(before));
	}

	static String hex(String algorithm, String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes()));
	}
}
