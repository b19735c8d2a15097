/* Replacement for the maker's byte helpers: hex text to bytes and back. */
package com.lf.commons.util;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public final class ByteUtils {

	private ByteUtils() {
	}

	/** The bytes of an even-length hex text; any other text (an armored signature) gives its UTF-8 bytes. */
	public static byte[] toBytes(String text) {
		if (text.length() % 2 == 0 && text.matches("[0-9A-Fa-f]*")) return HexFormat.of().parseHex(text);
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Lower-case hex of bytes. */
	public static String toHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
