package com.lf.digester;

import com.lf.commons.core.CommonsApp;
import com.lf.digester.core.AppContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/** Finds showing windows and their components, and presses buttons in modal dialogs. */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/** Waits up to 10 s for a showing window that holds a component matching test. */
	public static <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				T found = w.isShowing() ? find(w, type, test) : null;
				if (found != null) return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		if (root instanceof Container c) {
			for (Component child : c.getComponents()) {
				T found = find(child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Presses, from another thread, the showing button whose text is text, once it appears. */
	public static void pressLater(String text) {
		new Thread(() -> {
			try {
				AbstractButton b = waitFor(AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
				SwingUtilities.invokeLater(b::doClick);
			} catch (InterruptedException ignored) {
			}
		}).start();
	}

	/** Presses the showing button whose text is text and waits until it is hidden. */
	public static void press(String text) throws Exception {
		AbstractButton b = waitFor(AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
		SwingUtilities.invokeLater(b::doClick);
		for (int i = 0; i < 200 && b.isShowing(); i++) Thread.sleep(50);
	}

	/** Waits up to 20 s for condition. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** Waits until every event queued so far has been handled. */
	public static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Writes a new RSA key of "Signer <s@example.org>" (protected by passphrase unless null) to
	 * keys/secring.gpg, its public key to keys/pub.asc, and has the program's key ring read it.
	 */
	public static void keyRing(Path keys, String passphrase) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", new BouncyCastleProvider());
		generator.initialize(2048);
		JcaPGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
		PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, "Signer <s@example.org>",
				new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1), null, null,
				new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
				passphrase == null ? null : new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256,
						new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1)).build(passphrase.toCharArray()));
		Files.createDirectories(keys);
		try (OutputStream out = Files.newOutputStream(keys.resolve("secring.gpg"))) {
			rings.generateSecretKeyRing().encode(out);
		}
		try (OutputStream out = new ArmoredOutputStream(Files.newOutputStream(keys.resolve("pub.asc")))) {
			rings.generatePublicKeyRing().encode(out);
		}
		CommonsApp.getSettings().setProperty("pgp.secretKeyRing", keys.resolve("secring.gpg").toString());
		AppContext.getInstance().getKeyring().reload();
	}

	/** The text that the output view shows, with the lines printed so far. */
	public static String outputText(Component view) {
		String[] text = new String[1];
		try {
			SwingUtilities.invokeAndWait(() -> text[0] = find(view, JTextPane.class, p -> true).getText());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return text[0];
	}
}
