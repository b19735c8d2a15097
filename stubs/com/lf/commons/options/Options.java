/* Replacement for the maker's options library: a set of named option values kept as text. */
package com.lf.commons.options;

import java.util.Properties;

public class Options extends Properties {

	/** Returns the value of key converted to type (String, Boolean, Integer, Long), or null. */
	public Object get(String key, Class type) {
		String value = getProperty(key);
		if (value == null || type == String.class) return value;
		if (type == Boolean.class) return Boolean.valueOf(value);
		if (type == Integer.class) return Integer.valueOf(value);
		if (type == Long.class) return Long.valueOf(value);
		return value;
	}

	/** Sets key to the text of value; null removes it. */
	public void set(String key, Object value) {
		if (value == null) remove(key);
		else setProperty(key, String.valueOf(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
