/* Replacement for the maker's options library: a set of named option values kept as text. */
package com.lf.commons.options;

import java.util.Properties;

public class Options extends Properties {

	/** Returns the value of key, or null; type is String.class. */
	public Object get(String key, Class type) {
		return getProperty(key);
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
