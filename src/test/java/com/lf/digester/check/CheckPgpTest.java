/*
 * Builds an RSA key pair and its public key ring with BouncyCastle, writes the ring to a temp
 * file, points the program's pgp.publicKeyRing setting at it and reloads the key ring. It then
 * signs a small file and writes that one signature twice, ASCII armored as .asc and binary as
 * .sig. Both signature files are checked through CheckRun, first against the signed bytes, where
 * both should match, then after the file changes, where both should differ.
 */
package com.lf.digester.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.crypto.PgpUtils;
import com.lf.digester.core.AppContext;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Detached signatures, ASCII armored and binary, verified against a key ring the program reads. */
class CheckPgpTest {

	@TempDir
	Path dir;

	@Test
	void asciiAndBinarySignaturesValidThenInvalid() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", new BouncyCastleProvider());
		generator.initialize(2048);
		PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
		// The last null leaves the secret key unencrypted; signing below uses pair's private key
		// directly and only the public ring is written.
		PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, "Tester <t@example.org>",
				new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1), null, null,
				new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256), null);
		File publicRing = dir.resolve("pubring.gpg").toFile();
		try (OutputStream out = Files.newOutputStream(publicRing.toPath())) {
			rings.generatePublicKeyRing().encode(out);
		}
		// The setting must be in place before reload, or the key ring keeps its old path and the
		// signer's key is unknown.
		CommonsApp.getSettings().setProperty("pgp.publicKeyRing", publicRing.getPath());
		AppContext.getInstance().getKeyring().reload();

		byte[] data = "release 1.0".getBytes();
		Files.write(dir.resolve("app.tar"), data);
		PGPSignatureGenerator signer = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256));
		// BINARY_DOCUMENT signs the exact bytes of data, so any change to app.tar breaks
		// verification.
		signer.init(PGPSignature.BINARY_DOCUMENT, pair.getPrivateKey());
		signer.update(data);
		PGPSignature signature = signer.generate();
		// true armors for .asc and false writes binary for .sig; each file is one entry, giving
		// checked 2, matching 2.
		Files.write(dir.resolve("app.tar.asc"), PgpUtils.encodeSignature(signature, true, null));
		Files.write(dir.resolve("app.tar.sig"), PgpUtils.encodeSignature(signature, false, null));
		CheckRun run = CheckRun.of(dir.toString(), "app.tar.asc", "app.tar.sig");
		assertEquals("Entries checked: 2 (matching: 2, differing: 0, missing: 0); digest files not read: 0", run.report);
		assertTrue(run.output.contains("OK: " + dir.resolve("app.tar") + " (PGPSIG)"), run.output);

		// Only the data changes and the signature files stay as they are, so both entries count as
		// differing.
		Files.writeString(dir.resolve("app.tar"), "release 1.0 changed");
		run = CheckRun.of(dir.toString(), "app.tar.asc", "app.tar.sig");
		assertTrue(run.report.startsWith("Entries checked: 2 (matching: 0, differing: 2, missing: 0)"), run.report);
		assertTrue(run.output.contains("FAILED: " + dir.resolve("app.tar") + " (PGPSIG): the digest differs"), run.output);
	}
}
