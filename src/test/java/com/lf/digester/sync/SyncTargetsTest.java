/*
 * Drives the target sets of a sync window: adding with a check for used names, renaming, moving up
 * and down, flipping a set with the source set, and closing one or all of them through the popup
 * menu. Each test starts with a source folder holding a.txt and an empty first folder. The helpers
 * wait for the target names, or for question dialogs to show or go.
 */
package com.lf.digester.sync;

import static com.lf.digester.GuiTestSupport.pressLater;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.sync.SyncFixture.click;
import static com.lf.digester.sync.SyncFixture.folder;
import static com.lf.digester.sync.SyncFixture.input;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The target sets: add, rename, move, flip and close through the buttons and the popup menu. */
class SyncTargetsTest {

	@TempDir
	Path dir;
	Path source, first;
	SyncFixture f;

	@BeforeEach
	void open() throws Exception {
		source = folder(dir, "source", "a.txt");
		first = folder(dir, "first");
		f = new SyncFixture();
		f.source(source);
	}

	@AfterEach
	void close() throws Exception {
		f.close();
	}

	/**
	 * Passes only when the names match exactly and in order; with no arguments it waits until no
	 * set is left. On timeout the actual names become the message.
	 */
	void names(String... names) throws InterruptedException {
		try {
			waitUntil(() -> Arrays.equals(names, f.window.getTargetNames()));
		} catch (AssertionError e) {
			throw new AssertionError(Arrays.toString(f.window.getTargetNames()), e);
		}
	}

	static void noChoiceDialog() throws InterruptedException {
		waitUntil(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ChoiceDialog && w.isShowing()));
	}

	/** Presses the button of the question that shows, and waits until it has gone. */
	static void answer(String button) throws InterruptedException {
		// Only buttons of a ChoiceDialog match, so a button with the same text in another window
		// is never pressed. Waiting for it to hide lets the caller check the result at once.
		AbstractButton b = waitFor(AbstractButton.class, x -> button.equals(x.getText()) && SwingUtilities.getWindowAncestor(x) instanceof ChoiceDialog);
		click(b);
		waitUntil(() -> !b.isShowing());
	}

	@Test
	void addRefusesAUsedNameThenRenameAndMove() throws Exception {
		f.target("one", first);
		click(f.window.buttonAddTarget_I18N);
		JTextField field = input("one");
		InputDialog dialog = (InputDialog) SwingUtilities.getWindowAncestor(field);
		// "one" is already used, so OK stays disabled; typing a new name into the same field
		// enables it.
		assertFalse(dialog.getOkButton().isEnabled());
		input("two");
		click(dialog.getOkButton());
		names("one", "two");
		// The new set becomes selected and shows first's path, which only "one" was given.
		waitUntil(() -> f.window.getSelectedTarget().name.equals("two") && first.toString().equals(f.window.getSelectedTarget().destination));

		click(f.window.buttonRenameTarget_I18N);
		input("three");
		pressLater("OK");
		names("one", "three");
		// Up moves the selected set "three" ahead of "one", and Down moves it back.
		click(f.window.buttonUpTarget_I18N);
		names("three", "one");
		click(f.window.buttonDownTarget_I18N);
		names("one", "three");
	}

	@Test
	void flipSwapsATargetWithTheSourceSet() throws Exception {
		SyncTarget one = f.target("one", first);
		f.popup(one, "Flip with source set");
		waitUntil(() -> first.toString().equals(f.window.getSourceName()));
		// Flip swaps both ways: first becomes the source and the set's destination becomes the old
		// source.
		assertEquals(source.toString(), one.destination);
	}

	@Test
	void closeThisAndCloseAllAskAndCancelKeepsAll() throws Exception {
		SyncTarget one = f.target("one", first);
		SyncTarget two = f.target("two", first);
		f.popup(one, "Close all");
		answer("Cancel");
		// No polling is needed here, because answer returns only once the question has gone.
		assertArrayEquals(new String[] { "one", "two" }, f.window.getTargetNames());

		f.popup(two, "Close this");
		answer("Delete");
		names("one");

		f.target("three", first);
		f.popup(one, "Close all");
		// Removes every set, including "three" added after the earlier cancel, so the name list
		// ends empty.
		answer("Delete All");
		names();
	}
}
