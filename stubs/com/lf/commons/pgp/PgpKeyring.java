/*
 * Replacement for the maker's key ring: reads the user's public and secret key rings (binary or
 * armored OpenPGP, as "gpg --export" and "gpg --export-secret-keys" write them) with Bouncy Castle.
 * Their paths are the settings "pgp.publicKeyRing" and "pgp.secretKeyRing", by default
 * ~/.gnupg/pubring.gpg and ~/.gnupg/secring.gpg.
 */
package com.lf.commons.pgp;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.CommonsApp;
import com.lf.commons.core.CommonsCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

public class PgpKeyring {

	private final List<KeyPairInformation> keys = new ArrayList<>(); // secret keys first
	private final List<PGPPublicKeyRing> publicRings = new ArrayList<>();

	public PgpKeyring() {
		reload();
	}

	/** Reads the key ring files named by the settings again. */
	public synchronized void reload() {
		keys.clear();
		publicRings.clear();
		File gnupg = new File(System.getProperty("user.home"), ".gnupg");
		try (InputStream in = open("pgp.secretKeyRing", new File(gnupg, "secring.gpg"))) {
			if (in != null) {
				for (PGPSecretKeyRing ring : new PGPSecretKeyRingCollection(in, new JcaKeyFingerprintCalculator())) {
					keys.add(new KeyPairInformation(ring.getPublicKey(), ring));
				}
			}
		} catch (Exception e) {
			CommonsCore.logMessage("Cannot read the secret key ring: " + e, Level.WARNING);
		}
		try (InputStream in = open("pgp.publicKeyRing", new File(gnupg, "pubring.gpg"))) {
			if (in != null) {
				for (PGPPublicKeyRing ring : new PGPPublicKeyRingCollection(in, new JcaKeyFingerprintCalculator())) {
					publicRings.add(ring);
					if (find(ring.getPublicKey().getKeyID()) == null) {
						keys.add(new KeyPairInformation(ring.getPublicKey(), null));
					}
				}
			}
		} catch (Exception e) {
			CommonsCore.logMessage("Cannot read the public key ring: " + e, Level.WARNING);
		}
	}

	private static InputStream open(String setting, File defaultFile) throws Exception {
		String path = CommonsApp.getSettings().getProperty(setting);
		File file = path != null ? new File(path) : defaultFile;
		return file.isFile() ? PGPUtil.getDecoderStream(new FileInputStream(file)) : null;
	}

	/** The keys that can sign (those with a secret key), with a user id containing filter unless it is null. */
	public synchronized KeyPairInformation[] listKeys(String filter) {
		List<KeyPairInformation> found = new ArrayList<>();
		for (KeyPairInformation key : keys) {
			if (!key.hasSecretKey()) continue;
			for (String id : key.getUserIDs()) {
				if (filter == null || id.contains(filter)) {
					found.add(key);
					break;
				}
			}
		}
		return found.toArray(new KeyPairInformation[0]);
	}

	/** The keys with exactly this user id, secret keys first. */
	public synchronized KeyPairInformation[] findByUserId(String userId) {
		List<KeyPairInformation> found = new ArrayList<>();
		for (KeyPairInformation key : keys) {
			if (List.of(key.getUserIDs()).contains(userId)) found.add(key);
		}
		return found.toArray(new KeyPairInformation[0]);
	}

	/** The key whose master key id is id ("0x1A2B..." or plain hex), or null. */
	public KeyPairInformation findByKeyId(String id) {
		return find(Long.parseUnsignedLong(id.replaceFirst("^0[xX]", ""), 16));
	}

	private synchronized KeyPairInformation find(long keyId) {
		for (KeyPairInformation key : keys) {
			if (key.getPublicKey().getKeyID() == keyId) return key;
		}
		return null;
	}

	/** The public key or subkey with this id, from either ring, or null. */
	public synchronized PGPPublicKey getPublicKey(long keyId) {
		for (PGPPublicKeyRing ring : publicRings) {
			if (ring.getPublicKey(keyId) != null) return ring.getPublicKey(keyId);
		}
		for (KeyPairInformation key : keys) {
			if (key.hasSecretKey() && key.getSecretKeyRing().getPublicKey(keyId) != null) return key.getSecretKeyRing().getPublicKey(keyId);
		}
		return null;
	}
}
