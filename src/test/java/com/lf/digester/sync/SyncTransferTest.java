/*
 * Runs whole syncs through the Sync button and checks the files left in the folders. Setup puts
 * a.txt, b.txt and c.txt in the source, copies a.txt into first beforehand, leaves second empty,
 * and adds set "one" for first and "two" for second. Each test arranges the window and then calls
 * sync() with the click. Dialogs are answered with pressLater or from a helper thread, and copied
 * files are compared with the source.
 */
package com.lf.digester.sync;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.pressLater;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static com.lf.digester.sync.SyncFixture.folder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.table.TablePanel;
import com.lf.digester.GuiTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sync through the window's Sync button: preview, pre-select, sync up and the digest files at the targets. */
class SyncTransferTest {

	@TempDir
	Path dir;
	Path source, first, second;
	SyncFixture f;

	@BeforeEach
	void open() throws Exception {
		source = folder(dir, "source", "a.txt", "b.txt", "c.txt");
		first = folder(dir, "first");
		second = folder(dir, "second");
		Files.copy(source.resolve("a.txt"), first.resolve("a.txt"));
		f = new SyncFixture();
		f.source(source);
		f.target("one", first);
		f.target("two", second);
	}

	@AfterEach
	void close() throws Exception {
		f.close();
	}

	/**
	 * Compares contents, which folder() makes different for each file name.
	 */
	void assertSame(Path folder, String... names) throws Exception {
		for (String name : names) assertEquals(Files.readString(source.resolve(name)), Files.readString(folder.resolve(name)));
	}

	@Test
	void previewShowsTransfersAndAClosedTabIsDropped() throws Exception {
		// the second set's name is blank, so its tab shows another title
		f.target("two", second).view.setSelected(false);
		// With "two" deselected, a blank-named set for second takes its place, so the preview
		// still has two targets.
		f.target(" ", second);
		f.sync(() -> {
			f.window.buttonSync_I18N.doClick();
			// The preview is handled from a thread of its own, since the test thread is waiting
			// inside sync() for the finish.
			new Thread(() -> {
				try {
					JTabbedPane tabs = waitFor(JTabbedPane.class, t -> SwingUtilities.getAncestorOfClass(TransferPreviewPanel.class, t) != null);
					assertEquals(2, tabs.getTabCount());
					// First already holds a.txt, so its tab lists only b.txt and c.txt, which is 2
					// rows; second is empty and lists all 3.
					assertEquals(2, ((TablePanel) tabs.getComponentAt(0)).getTable().getRowCount());
					assertEquals(3, ((TablePanel) tabs.getComponentAt(1)).getTable().getRowCount());
					SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
					// Closing the second tab drops that set from the run, so second stays empty
					// while first gets b.txt and c.txt.
					SyncFixture.click(waitFor(AbstractButton.class, b -> "closeTab".equals(b.getActionCommand()) && b.isEnabled()));
					waitUntil(() -> tabs.getTabCount() == 1);
					pressLater("Continue");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).start();
		});
		assertSame(first, "a.txt", "b.txt", "c.txt");
		assertFalse(Files.exists(second.resolve("a.txt")));
	}

	@Test
	void preselectLeavesTheUncheckedTargetsUntouched() throws Exception {
		Path third = folder(dir, "third"), fourth = folder(dir, "fourth");
		// The source set gains a single file, d.txt from another folder, beside the source folder.
		f.source(folder(dir, "more", "d.txt").resolve("d.txt"));
		f.target("three", third);
		f.target("four", fourth);
		SwingUtilities.invokeAndWait(() -> f.window.checkBoxPreselect_I18N.setSelected(true));
		pressLater("Continue");
		f.sync(() -> {
			f.window.buttonSync_I18N.doClick();
			new Thread(() -> {
				try {
					for (String name : new String[] { "one", "two" }) {
						// The preselect dialog names its boxes after the sets; unticking "one" and
						// "two" leaves "three" and "four".
						JCheckBox box = waitFor(JCheckBox.class, b -> name.equals(b.getName()));
						SwingUtilities.invokeAndWait(() -> box.setSelected(false));
					}
					pressLater("OK");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).start();
		});
		for (Path target : new Path[] { third, fourth }) {
			assertSame(target, "a.txt", "b.txt", "c.txt");
			assertTrue(Files.exists(target.resolve("d.txt")));
		}
		// The unticked sets get neither the source files they lacked nor d.txt.
		assertFalse(Files.exists(first.resolve("b.txt")) || Files.exists(first.resolve("d.txt")));
		assertFalse(Files.exists(second.resolve("a.txt")) || Files.exists(second.resolve("d.txt")));
	}

	@Test
	void cancelledPreselectTransfersNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> f.window.checkBoxPreselect_I18N.setSelected(true));
		SyncFixture.click(f.window.buttonSync_I18N);
		waitFor(JCheckBox.class, b -> "one".equals(b.getName()));
		pressLater("Cancel");
		// Cancelling the choice ends the sync with this status and copies nothing.
		waitUntil(() -> "Sync cancelled: no target set chosen".equals(f.status.getText()));
		assertFalse(Files.exists(first.resolve("b.txt")) || Files.exists(second.resolve("a.txt")));
	}

	@Test
	void syncUpCopiesFromTheTargetIntoTheSource() throws Exception {
		// new.txt exists only at first, so syncing up has to bring it into the source.
		Files.writeString(first.resolve("new.txt"), "made at the target");
		SwingUtilities.invokeAndWait(() -> {
			f.window.toggleSyncUp_I18N.setSelected(true);
			f.window.checkBoxOverwrite_I18N.setSelected(true);
			f.window.refresh();
		});
		// Only "one" stays selected, so the count is 1: a.txt already matches and new.txt is the
		// only file copied.
		f.target("two", second).view.setSelected(false);
		pressLater("Continue");
		f.sync(() -> f.window.buttonSync_I18N.doClick());
		assertEquals("made at the target", Files.readString(source.resolve("new.txt")));
		assertTrue(outputText(f.printer).contains("Sync finished: 1 file(s)"));
	}

	@Test
	void digestFilesAreWrittenAtTheTargetWithTheDetailsAndKeysChosen() throws Exception {
		// A digest file already in the source is copied like any other file, but must get no
		// digest files of its own.
		Files.writeString(source.resolve("a.txt.sha1"), "digest file in the source");
		GuiTestSupport.keyRing(dir.resolve("keys"), null);
		SwingUtilities.invokeAndWait(() -> {
			// The Generate window is shown so its key list can be found and the first key pair
			// picked for the PGP target to sign with.
			f.generate.showWindow();
			find(f.generate, JList.class, l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof KeyPairInformation)
					.setSelectedIndex(0);
			for (JCheckBox box : new JCheckBox[] { f.window.checkBoxMD5_I18N, f.window.checkBoxGNUTarget_I18N, f.window.checkBoxXMLTarget_I18N,
					f.window.checkBoxPGPTarget_I18N, f.window.checkBoxEntrySizeXML_I18N, f.window.checkBoxEntryTimestampXML_I18N }) {
				box.setSelected(true);
			}
		});
		pressLater("Continue");
		f.sync(() -> f.window.buttonSync_I18N.doClick());
		String md5 = Files.readString(second.resolve("b.txt.md5"));
		// Expects 32 lower-case hex digits, a space, an asterisk before the name, and a newline.
		assertTrue(md5.matches("[0-9a-f]{32} \\*b.txt\\n"), md5);
		assertTrue(Files.readString(second.resolve("b.txt.xml")).contains("<file name=\"b.txt\">"));
		assertTrue(Files.readString(second.resolve("b.txt.asc")).startsWith("-----BEGIN PGP SIGNATURE-----"));
		assertTrue(Files.exists(second.resolve("a.txt.sha1")));
		// The message names the extension whose file exists.
		for (String ext : new String[] { "md5", "xml", "asc" }) assertFalse(Files.exists(second.resolve("a.txt.sha1." + ext)), ext);
	}
}
