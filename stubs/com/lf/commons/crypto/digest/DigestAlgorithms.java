/*
 * Replacement for the maker's digest algorithm table: the 14 supported algorithms under the
 * spellings GNU/BSD lists and menus use, computed by Bouncy Castle.
 */
package com.lf.commons.crypto.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Locale;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class DigestAlgorithms {

	/** The algorithms as menus and the provider name them. */
	public static final String[] NAMES = { "MD2", "MD4", "MD5", "RIPEMD128", "RIPEMD160", "RIPEMD256", "RIPEMD320", "SHA-1",
			"SHA-224", "SHA-256", "SHA-384", "SHA-512", "Tiger", "Whirlpool" };
	/** The extension of each one's digest files. */
	public static final String[] EXTENSIONS = { "md2", "md4", "md5", "rmd128", "rmd160", "rmd256", "rmd320", "sha1", "sha224",
			"sha256", "sha384", "sha512", "tiger", "whirlpool" };

	private static final Provider BC = new BouncyCastleProvider();

	private DigestAlgorithms() {
	}

	/** The name without its '-': "SHA-256" gives "SHA256". */
	public static String key(String name) {
		return name.replace("-", "");
	}

	public static boolean isSupported(String name) {
		return bsdName(name) != null;
	}

	/** The BSD line tag of name ("SHA256", "RIPEMD160", "WHIRLPOOL"), or null when not supported. */
	public static String bsdName(String name) {
		String found = find(name);
		return found == null ? null : key(found).toUpperCase(Locale.ROOT);
	}

	/** The entry of NAMES that name spells (any case, '-' or not, "RMD" for "RIPEMD"), or null. */
	private static String find(String name) {
		if (name == null) return null;
		String tag = key(name).toUpperCase(Locale.ROOT).replaceFirst("^RMD", "RIPEMD");
		for (String known : NAMES) if (key(known).toUpperCase(Locale.ROOT).equals(tag)) return known;
		return null;
	}

	public static MessageDigest getInstance(String name) throws NoSuchAlgorithmException {
		String found = find(name);
		if (found == null) throw new NoSuchAlgorithmException(name);
		return MessageDigest.getInstance(found, BC);
	}
}
