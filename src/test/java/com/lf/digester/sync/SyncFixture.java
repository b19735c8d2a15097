/*
 * Builds one sync window for a test and tears it down again. The constructor clears stored window
 * settings and registers a TaskPrinter that sync() reads. It then installs GuiMessages over the
 * fixture's registry and, on the event thread, creates the check options, the Generate options
 * window and the sync window, in that order, since the sync window is handed that Generate window.
 * The helpers drive the window through named fields, buttons, popup menus and input dialogs, and
 * close() disposes both windows and restores the GuiMessages saved at creation.
 */
package com.lf.digester.sync;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.GuiTestSupport.waitUntil;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.digester.check.CheckOptions;
import com.lf.digester.checksum2.OptionsWindow;
import com.lf.digester.core.AppContext;
import com.lf.digester.gui.GuiMessages;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A sync window in a registry with the check options and the output view, as the start joins them. */
final class SyncFixture {

	final MessageLabel status = new MessageLabel();
	final ServiceRegistry registry = new ServiceRegistry(status);
	final TaskPrinter printer = new TaskPrinter();
	/**
	 * Read before the constructor replaces it, so close() can put it back.
	 */
	final GuiMessages previous = AppContext.getInstance().getGuiMessages();
	OptionsWindow generate;
	SyncWindow window;

	SyncFixture() throws Exception {
		// Settings under the SyncWindow prefix and the suppressed Generate options question are
		// removed, so no earlier run decides the window's state or hides that question.
		CommonsApp.getSettings().keySet().removeIf(k -> k.toString().startsWith("SyncWindow."));
		CommonsApp.getSettings().remove("OptionsSuppressed.SUPPRESSED_SYNC_GENERATE_OPTIONS");
		registry.register(printer);
		AppContext.getInstance().init(AppContext.getInstance().getMainFrame(), new GuiMessages(registry));
		SwingUtilities.invokeAndWait(() -> {
			registry.register(new CheckOptions(registry));
			generate = new OptionsWindow(registry);
			registry.register(generate);
			window = new SyncWindow(registry, generate);
			window.showWindow();
		});
	}

	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.ownerWindow.dispose();
			// generate.window may be null here; only a created window is disposed.
			if (generate.window != null) generate.window.dispose();
		});
		AppContext.getInstance().init(AppContext.getInstance().getMainFrame(), previous);
	}

	/**
	 * Creates parent/name with any missing parents and writes each file with "data of " and its
	 * name, so folder(dir, "source", "a.txt") gives source/a.txt holding "data of a.txt", and
	 * files of different names never match in content.
	 */
	static Path folder(Path parent, String name, String... files) throws Exception {
		Path folder = Files.createDirectories(parent.resolve(name));
		for (String file : files) Files.writeString(folder.resolve(file), "data of " + file);
		return folder;
	}

	/** Adds the item to the source set through its field and Add button. */
	void source(Path item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(window, JTextField.class, f -> "textFieldSource".equals(f.getName())).setText(item.toString());
			find(window, AbstractButton.class, b -> "buttonAddSource_I18N".equals(b.getName())).doClick();
		});
	}

	/** A selected target set with its destination. */
	SyncTarget target(String name, Path destination) throws Exception {
		// A one-slot array carries the target out of the lambda, which cannot assign a local.
		SyncTarget[] target = new SyncTarget[1];
		SwingUtilities.invokeAndWait(() -> {
			target[0] = (SyncTarget) window.findOrCreateTarget(name, false).getValue();
			target[0].update(new Object[] { destination.toString() });
			target[0].view.setSelected(true);
			window.refresh();
		});
		return target[0];
	}

	/**
	 * invokeLater, not invokeAndWait, so a click that opens a modal dialog does not block the test
	 * thread that has to answer it.
	 */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Opens the target's popup menu and clicks its item. */
	void popup(SyncTarget target, String item) throws Exception {
		// A right-button press at (5, 5) with the popup-trigger flag set, which is what opens the
		// view's popup menu.
		SwingUtilities.invokeAndWait(() -> target.view.dispatchEvent(new MouseEvent(target.view, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		click(waitFor(JMenuItem.class, m -> item.equals(m.getText())));
	}

	/** Types text into the input dialog that shows. */
	static JTextField input(String text) throws Exception {
		// Only a field inside an InputDialog matches; a second call finds the same field again and
		// replaces its text.
		JTextField field = waitFor(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) instanceof InputDialog);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		return field;
	}

	/** Runs action and waits for the sync it starts to finish. */
	void sync(Runnable action) throws Exception {
		// Counts "Sync finished" by splitting, where limit -1 keeps trailing empty pieces: output
		// ending in one such line gives 2 pieces, and each further finish adds one.
		int before = outputText(printer).split("Sync finished", -1).length;
		SwingUtilities.invokeLater(action);
		try {
			waitUntil(() -> outputText(printer).split("Sync finished", -1).length > before);
		} catch (AssertionError e) {
			// The printed output becomes the message, so a sync that never finishes shows what it
			// reported.
			throw new AssertionError(outputText(printer), e);
		}
	}

}
