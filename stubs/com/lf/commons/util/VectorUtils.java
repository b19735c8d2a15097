/* Replacement for the maker's util library: Vector helpers. */
package com.lf.commons.util;

import java.util.Vector;

public final class VectorUtils {

	private VectorUtils() {
	}

	public static void copyInto(Vector vector, Object[] array) {
		vector.copyInto(array);
	}
}
