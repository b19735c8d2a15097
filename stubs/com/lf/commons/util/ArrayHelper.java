/* Replacement for the maker's util library: array helpers. */
package com.lf.commons.util;

import java.util.Arrays;

public final class ArrayHelper {

	private ArrayHelper() {
	}

	/** A new array of array's component type with element appended. */
	public static Object[] append(Object[] array, Object element) {
		Object[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
