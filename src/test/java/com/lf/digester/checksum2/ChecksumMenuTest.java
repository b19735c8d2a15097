/*
 * Builds ChecksumMenu's right-click items for a.txt in a GenerateFixture, clicks through them by
 * menu text and waits until the output view shows one more "Generate finished". The written files
 * are then checked by md5sum or gpg run in the temp folder, or by the GUI check through CheckRun.
 * Other tests answer the replace question, cancel a passphrase, empty the keyrings, select a file
 * through VFS and use Calculate Only with the compare dialog. After each test the fixture is
 * closed and the key ring settings are removed and reloaded, because settings persist across
 * tests.
 */
package com.lf.digester.checksum2;

import static com.lf.digester.GuiTestSupport.outputText;
import static com.lf.digester.GuiTestSupport.find;
import static com.lf.digester.GuiTestSupport.waitFor;
import static com.lf.digester.checksum2.GenerateFixture.click;
import static com.lf.digester.checksum2.GenerateFixture.run;
import static com.lf.digester.GuiTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.digester.GuiTestSupport;
import com.lf.digester.check.CheckRun;
import com.lf.digester.core.AppContext;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HexFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The right-click Generate menus of ChecksumMenu, run as a user runs them. */
class ChecksumMenuTest {

	@TempDir
	Path dir;
	/**
	 * Set by fixture() and read by close(); it stays null if a test fails before calling
	 * fixture().
	 */
	GenerateFixture f;

	/**
	 * Every test calls this first. It writes a.txt ("alpha") and b.txt ("bravo") and builds the
	 * fixture on the folder.
	 */
	GenerateFixture fixture() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "alpha");
		Files.writeString(dir.resolve("b.txt"), "bravo");
		return f = new GenerateFixture(dir.toFile());
	}

	@AfterEach
	void close() throws Exception {
		if (f != null) f.close();
		// The key ring paths are shared settings; removing them and reloading returns the keyring
		// to its default for the next test.
		CommonsApp.getSettings().remove("pgp.secretKeyRing");
		CommonsApp.getSettings().remove("pgp.publicKeyRing");
		AppContext.getInstance().getKeyring().reload();
	}

	File[] files(String... names) {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) files[i] = dir.resolve(names[i]).toFile();
		return files;
	}

	void generate(String... path) throws Exception {
		// The menu is built for a.txt alone, so every generated file is named after it.
		f.generate(() -> click(f.menu.buildFileMenuItems(files("a.txt")), path));
	}

	@Test
	void md5GnuFileAcceptedByMd5sum() throws Exception {
		fixture();
		generate("Generate Checksum", "MD5", "Generate GNU File");
		// The target name is the source name plus ".md5", and the line uses the binary-mode '*'.
		assertEquals("2c1743a391305fbf367df8e4f069f9f9 *a.txt\n", Files.readString(dir.resolve("a.txt.md5")));
		// md5sum -c exits with 0 only when every listed file matches.
		assertEquals(0, run(dir.toFile(), "md5sum", "-c", "a.txt.md5"));
	}

	@Test
	void bsdGnuAndXmlFilesAcceptedByTheCheck() throws Exception {
		fixture();
		generate("Generate Checksum", "SHA-256", "Generate BSD File");
		generate("Generate Checksum", "Whirlpool", "Generate GNU File");
		generate("Generate Checksum", "RIPEMD160", "Generate GNU File");
		generate("Generate Checksum", "SHA-512", "Generate XML File");
		assertTrue(Files.readString(dir.resolve("a.txt.sha256")).startsWith("SHA256 (a.txt) = "));
		// The four targets carry the extensions .sha256, .whirlpool, .rmd160 and .xml, one for
		// each generate call above.
		CheckRun run = CheckRun.of(dir.toString(), "a.txt.sha256", "a.txt.whirlpool", "a.txt.rmd160", "a.txt.xml");
		assertEquals("Entries checked: 4 (matching: 4, differing: 0, missing: 0); digest files not read: 0", run.report);
	}

	@Test
	void existingTargetAsksBeforeItIsReplaced() throws Exception {
		fixture();
		Files.writeString(dir.resolve("a.txt.md5"), "old");
		// The click runs outside generate() because the replace question holds the task before it
		// finishes; the count taken here is waited on after Replace is pressed.
		int before = f.finished();
		SwingUtilities.invokeAndWait(() -> click(f.menu.buildFileMenuItems(files("a.txt")), "Generate Checksum", "MD5", "Generate GNU File"));
		JCheckBox listed = waitFor(JCheckBox.class, b -> b.getText().endsWith("a.txt.md5"));
		// Nothing is written while the question is open.
		assertEquals("old", Files.readString(dir.resolve("a.txt.md5")));
		JButton replace = waitFor(JButton.class, b -> "Replace".equals(b.getText()));
		assertTrue(listed.isSelected());
		// Clicked with invokeLater so this thread returns at once and goes on to wait for the
		// finished count.
		SwingUtilities.invokeLater(replace::doClick);
		waitUntil(() -> f.finished() > before);
		assertEquals(0, run(dir.toFile(), "md5sum", "-c", "a.txt.md5"));
	}

	@Test
	void signatureMenuWritesAsciiAndBinarySignaturesThatGpgVerifies() throws Exception {
		fixture();
		// Two keys share the user id; the click takes the second key's submenu, and only its key signs.
		GuiTestSupport.keyRing(dir.resolve("first"), null);
		Path keys = dir.resolve("keys");
		GuiTestSupport.keyRing(keys, null);
		// Appending the keys ring's secret keys to the first ring puts both keys in one file,
		// which the setting then names and reload reads.
		Files.write(dir.resolve("first/secring.gpg"), Files.readAllBytes(keys.resolve("secring.gpg")), StandardOpenOption.APPEND);
		CommonsApp.getSettings().setProperty("pgp.secretKeyRing", dir.resolve("first/secring.gpg").toString());
		AppContext.getInstance().getKeyring().reload();

		// The ASCII item writes a.txt.asc and the binary item writes a.txt.sig, the names the
		// checks below read.
		generate("Generate Signature", "Signer <s@example.org>", "Generate ASCII File");
		generate("Generate Signature", "Signer <s@example.org>", "Generate Binary File");
		assertTrue(Files.readString(dir.resolve("a.txt.asc")).startsWith("-----BEGIN PGP SIGNATURE-----"));
		// A gpg home inside the temp folder keeps the import away from gpg's default home.
		String home = Files.createDirectories(dir.resolve("gnupg")).toString();
		// Only the keys ring's public key is imported, so each verify succeeds only if that key
		// made the signature.
		assertEquals(0, run(dir.toFile(), "gpg", "--homedir", home, "--batch", "--import", keys.resolve("pub.asc").toString()));
		assertEquals(0, run(dir.toFile(), "gpg", "--homedir", home, "--batch", "--verify", "a.txt.asc", "a.txt"));
		assertEquals(0, run(dir.toFile(), "gpg", "--homedir", home, "--batch", "--verify", "a.txt.sig", "a.txt"));
	}

	@Test
	void cancelledPassphraseSignsNothing() throws Exception {
		fixture();
		// This ring has a passphrase, so signing asks for it.
		GuiTestSupport.keyRing(dir.resolve("keys"), "secret");
		int before = f.finished();
		SwingUtilities.invokeAndWait(() -> click(f.menu.buildFileMenuItems(files("a.txt")), "Generate Signature", "Signer <s@example.org>",
				"Generate ASCII File"));
		JPasswordField passphrase = waitFor(JPasswordField.class, p -> true);
		// Cancel is looked up in the passphrase field's own window, so no other Cancel button is
		// pressed.
		SwingUtilities.invokeAndWait(find(SwingUtilities.getWindowAncestor(passphrase), JButton.class, b -> "Cancel".equals(b.getText()))::doClick);
		// A cancelled signing still ends the task and prints its finish, which is what this waits
		// for.
		waitUntil(() -> f.finished() > before);
		assertTrue(outputText(f.printer).contains("Failed: " + dir.resolve("a.txt") + " (signing cancelled)"), outputText(f.printer));
		assertFalse(Files.exists(dir.resolve("a.txt.asc")));
	}

	@Test
	void withoutKeysTheSignatureMenuShowsNoKeys() throws Exception {
		fixture();
		// Both rings point at a file the test never creates, which leaves no keys.
		CommonsApp.getSettings().setProperty("pgp.secretKeyRing", dir.resolve("none.gpg").toString());
		CommonsApp.getSettings().setProperty("pgp.publicKeyRing", dir.resolve("none.gpg").toString());
		AppContext.getInstance().getKeyring().reload();
		// The second item of the built menu is the signature menu.
		JMenu signatures = (JMenu) f.menu.buildFileMenuItems(files("a.txt"))[1];
		JMenuItem only = signatures.getItem(0);
		assertEquals(1, signatures.getItemCount());
		assertEquals("<No keys available>", only.getText());
		assertFalse(only.isEnabled());
	}

	@Test
	void networkBrowserSelectionWritesThroughVfs() throws Exception {
		fixture();
		FileObject a = VFS.getManager().resolveFile(dir.resolve("a.txt").toUri().toString());
		f.generate(() -> click(f.menu.buildFileObjectMenuItems(new FileObject[] { a }), "Generate Checksum", "MD5", "Generate GNU File"));
		assertEquals(0, run(dir.toFile(), "md5sum", "-c", "a.txt.md5"));
	}

	@Test
	void calculateOnlyThenCompare() throws Exception {
		fixture();
		// Calculate Only prints the digest and opens a dialog but writes no file.
		SwingUtilities.invokeAndWait(() -> click(f.menu.buildFileMenuItems(files("a.txt")), "Generate Checksum", "SHA-1", "Calculate Only"));
		String hex = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest("alpha".getBytes()));
		JDialog calculated = waitFor(JDialog.class, d -> "GenerateCalculated".equals(d.getName()));
		assertTrue(outputText(f.printer).contains("SHA-1 (a.txt) = " + hex), outputText(f.printer));
		assertFalse(Files.exists(dir.resolve("a.txt.sha1")));
		JButton compare = waitFor(JButton.class, b -> "Compare...".equals(b.getText()));
		// invokeLater lets this thread go on and look for the compare dialog's fields.
		SwingUtilities.invokeLater(compare::doClick);
		JTextField value = waitFor(JTextField.class, t -> "textFieldValue_I18N".equals(t.getName()));
		MessageLabel status = waitFor(MessageLabel.class, l -> "messageLabel".equals(l.getName()));
		// Paste From Clipboard reads the system clipboard, so the expected digest is placed there
		// first.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(hex), null);
		SwingUtilities.invokeAndWait(waitFor(JButton.class, b -> "Paste From Clipboard".equals(b.getText()))::doClick);
		waitUntil(() -> hex.equals(value.getText()));
		SwingUtilities.invokeAndWait(waitFor(JButton.class, b -> "Compare".equals(b.getText()))::doClick);
		waitUntil(() -> "Digests match".equals(status.getText()));
		// Edits the value's first character before a second compare.
		SwingUtilities.invokeAndWait(() -> value.setText("0" + hex.substring(1)));
		SwingUtilities.invokeAndWait(waitFor(JButton.class, b -> "Compare".equals(b.getText()))::doClick);
		waitUntil(() -> "Different digests!".equals(status.getText()));
		// Both windows are closed so that a later waitFor doesn't find them.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(value).setVisible(false));
		SwingUtilities.invokeAndWait(calculated::dispose);
	}
}
