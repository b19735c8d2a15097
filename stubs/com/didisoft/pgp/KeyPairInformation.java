/*
 * Stand-in for a commercial PGP library's key pair class, backed by Bouncy Castle: one key of the
 * key ring, its public key ring and, when the user owns it, its secret key ring.
 */
package com.didisoft.pgp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyPairInformation {

	private final PGPPublicKey publicKey;
	private final PGPSecretKeyRing secretKeyRing;

	/** publicKey is the master key; secretKeyRing is null for a public key only. */
	public KeyPairInformation(PGPPublicKey publicKey, PGPSecretKeyRing secretKeyRing) {
		this.publicKey = publicKey;
		this.secretKeyRing = secretKeyRing;
	}

	/** The master key id as 16 upper-case hex digits. */
	public String getKeyID() {
		return String.format("%016X", publicKey.getKeyID());
	}

	public String[] getUserIDs() {
		List<String> ids = new ArrayList<>();
		for (Iterator<String> it = publicKey.getUserIDs(); it.hasNext();) ids.add(it.next());
		return ids.toArray(new String[0]);
	}

	public boolean hasSecretKey() {
		return secretKeyRing != null;
	}

	public PGPPublicKey getPublicKey() {
		return publicKey;
	}

	public PGPSecretKeyRing getSecretKeyRing() {
		return secretKeyRing;
	}
}
