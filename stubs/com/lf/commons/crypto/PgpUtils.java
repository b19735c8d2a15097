/*
 * Replacement for the maker's PGP signature helper, over Bouncy Castle: reads detached signatures
 * (armored text or binary), encodes them, verifies them against the key ring and makes them.
 */
package com.lf.commons.crypto;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.pgp.PgpKeyring;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

public final class PgpUtils {

	private static final Pattern ARMOR = Pattern.compile("-----BEGIN PGP SIGNATURE-----.*?-----END PGP SIGNATURE-----", Pattern.DOTALL);

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private PgpUtils() {
	}

	/** The armored signature blocks in the stream, each as text; empty when none. Closes the stream. */
	public static Vector readSignatureTexts(InputStream in) throws java.io.IOException {
		String text;
		try (in) {
			text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Vector blocks = new Vector();
		for (Matcher m = ARMOR.matcher(text); m.find();) blocks.addElement(m.group());
		return blocks;
	}

	/** The signatures in binary (or armored) OpenPGP data; empty when it holds none. */
	public static PGPSignature[] readSignatures(InputStream in) {
		List<PGPSignature> sigs = new ArrayList<>();
		try {
			JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
			for (Object o = factory.nextObject(); o != null; o = factory.nextObject()) {
				if (o instanceof PGPSignatureList list) list.forEach(sigs::add);
			}
		} catch (Exception notPgp) {
			// what was read so far
		}
		return sigs.toArray(new PGPSignature[0]);
	}

	/** The signature's OpenPGP encoding, ASCII armored (with an optional comment header) or binary. */
	public static byte[] encodeSignature(PGPSignature sig, boolean armored, String comment) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = bytes;
		if (armored) {
			ArmoredOutputStream.Builder armor = ArmoredOutputStream.builder().clearHeaders();
			out = (comment != null ? armor.setComment(comment) : armor).build(bytes);
		}
		sig.encode(out);
		out.close();
		return bytes.toByteArray();
	}

	/** "0x" and the upper-case hex of a key id given as hex, with or without "0x". */
	public static String toHexKeyId(String keyId) {
		return "0x" + keyId.replaceFirst("^0[xX]", "").toUpperCase(Locale.ROOT);
	}

	/** TRUE when a signature of the armored text verifies data, FALSE when none does, null when the ring has none of their keys. */
	public static Boolean verify(String armoredSignature, InputStream data, PgpKeyring ring) throws Exception {
		List<PGPSignature> sigs = new ArrayList<>();
		for (PGPSignature sig : readSignatures(new ByteArrayInputStream(armoredSignature.getBytes(StandardCharsets.ISO_8859_1)))) {
			PGPPublicKey key = ring.getPublicKey(sig.getKeyID());
			if (key == null) continue;
			sig.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), key);
			sigs.add(sig);
		}
		if (sigs.isEmpty()) return null;
		byte[] buffer = new byte[65536];
		for (int n; (n = data.read(buffer)) > 0;) {
			for (PGPSignature sig : sigs) sig.update(buffer, 0, n);
		}
		for (PGPSignature sig : sigs) {
			if (sig.verify()) return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/** A detached binary-document signature of data made with key's secret master key. */
	public static byte[] sign(KeyPairInformation key, char[] passphrase, InputStream data, boolean armored) throws Exception {
		PGPSecretKey secret = key.getSecretKeyRing().getSecretKey();
		PGPPrivateKey privateKey = secret.extractPrivateKey(
				new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(passphrase == null ? new char[0] : passphrase));
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
				new JcaPGPContentSignerBuilder(secret.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256).setProvider("BC"));
		generator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
		byte[] buffer = new byte[65536];
		for (int n; (n = data.read(buffer)) > 0;) generator.update(buffer, 0, n);
		return encodeSignature(generator.generate(), armored, null);
	}
}
