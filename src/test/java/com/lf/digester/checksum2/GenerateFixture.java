/*
 * Joins a local FileBrowser, a VfsBrowser and a TaskPrinter in one registry, then builds the
 * Generate OptionsWindow and a ChecksumMenu on it and shows the browser in a frame. Tests select
 * files, click menu paths and wait on the number of "Generate finished" texts in the printer.
 * close() disposes the frame and, when it exists, the options window.
 */
package com.lf.digester.checksum2;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitUntil;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** A registry with a showing local browser, the output view and a Generate options window, as the start joins them. */
final class GenerateFixture {

	final ServiceRegistry registry = new ServiceRegistry(new MessageLabel());
	final FileBrowser browser = new FileBrowser();
	final VfsBrowser network = new VfsBrowser();
	final TaskPrinter printer = new TaskPrinter();
	OptionsWindow window;
	ChecksumMenu menu;
	JFrame frame;

	GenerateFixture(File folder) throws Exception {
		// Saved OptionsWindow settings are dropped so each fixture starts from the defaults.
		CommonsApp.getSettings().keySet().removeIf(k -> k.toString().startsWith("OptionsWindow."));
		// The services are registered before the OptionsWindow is made from the registry.
		registry.register(browser);
		registry.register(network);
		registry.register(printer);
		SwingUtilities.invokeAndWait(() -> {
			window = new OptionsWindow(registry);
			menu = new ChecksumMenu(window);
			browser.setFolder(folder);
			frame = new JFrame("generate test");
			frame.add(browser);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
	}

	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.dispose();
			// window.window can be null here, so it is disposed only when set.
			if (window.window != null) window.window.dispose();
		});
	}

	/** Selects the named files of the browser's folder. */
	void select(String... names) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JList<File> list = find(browser, JList.class, l -> true);
			List<Integer> rows = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				// Rows are matched by file name, so names are relative to the browser's folder; if
				// no name matches, the selection is cleared.
				if (List.of(names).contains(list.getModel().getElementAt(i).getName())) rows.add(i);
			}
			list.setSelectedIndices(rows.stream().mapToInt(Integer::intValue).toArray());
		});
	}

	/** Clicks the item at path (menu texts) of items; returns it. */
	static JMenuItem click(JMenuItem[] items, String... path) {
		Component[] level = items;
		JMenuItem found = null;
		for (String text : path) {
			found = null;
			for (Component c : level) {
				// At each level the last item with the text wins, and only a JMenu leads one level
				// down.
				if (c instanceof JMenuItem m && text.equals(m.getText())) found = m;
			}
			if (found instanceof JMenu m) level = m.getMenuComponents();
		}
		// A text that is not found leaves found null, and doClick then throws
		// NullPointerException.
		found.doClick();
		return found;
	}

	int finished() {
		// The limit -1 keeps a trailing empty part. A text ending in "Generate finished" splits
		// into two parts, so the count is 1; without the limit it would be 0.
		return outputText(printer).split("Generate finished", -1).length - 1;
	}

	/** Runs action and waits for the next generate task to finish. */
	void generate(Runnable action) throws Exception {
		int before = finished();
		SwingUtilities.invokeAndWait(action);
		waitUntil(() -> finished() > before);
	}

	static int run(File dir, String... command) throws Exception {
		// inheritIO sends the tool's output to the test's console, and the exit code is returned.
		return new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor();
	}
}
