/*
 * Replacement for the maker's digest algorithm table: the 14 supported algorithms under the
 * spellings GNU/BSD lists and menus use, computed by Bouncy Castle.
 */
package com.lf.commons.crypto.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class DigestAlgorithms {

	// BSD tag (upper case, no '-') -> provider name
	private static final Map<String, String> NAMES = Map.ofEntries(Map.entry("MD2", "MD2"), Map.entry("MD4", "MD4"),
			Map.entry("MD5", "MD5"), Map.entry("RIPEMD128", "RIPEMD128"), Map.entry("RIPEMD160", "RIPEMD160"),
			Map.entry("RIPEMD256", "RIPEMD256"), Map.entry("RIPEMD320", "RIPEMD320"), Map.entry("SHA1", "SHA-1"),
			Map.entry("SHA224", "SHA-224"), Map.entry("SHA256", "SHA-256"), Map.entry("SHA384", "SHA-384"),
			Map.entry("SHA512", "SHA-512"), Map.entry("TIGER", "Tiger"), Map.entry("WHIRLPOOL", "Whirlpool"));

	private static final Provider BC = new BouncyCastleProvider();

	private DigestAlgorithms() {
	}

	public static boolean isSupported(String name) {
		return bsdName(name) != null;
	}

	/** The BSD line tag of name ("SHA256", "RIPEMD160", "WHIRLPOOL"), or null when not supported. */
	public static String bsdName(String name) {
		if (name == null) return null;
		String key = name.toUpperCase(Locale.ROOT).replace("-", "");
		if (key.startsWith("RMD")) key = "RIPEMD" + key.substring(3);
		return NAMES.containsKey(key) ? key : null;
	}

	public static MessageDigest getInstance(String name) throws NoSuchAlgorithmException {
		String key = bsdName(name);
		if (key == null) throw new NoSuchAlgorithmException(name);
		return MessageDigest.getInstance(NAMES.get(key), BC);
	}
}
