/*
 * Replacement for the maker's preferences library: the store of the preference pages the program
 * offers, and the options those pages edit.
 */
package com.lf.commons.prefs;

import com.lf.commons.options.Options;

import java.util.Hashtable;

public class Settings {

	private static final Hashtable PAGES = new Hashtable();

	private final Options options;

	public Settings(Options options) {
		this.options = options;
	}

	public Options getOptions() {
		return options;
	}

	public static boolean contains(String name) {
		return PAGES.containsKey(name);
	}

	public static Object get(String name) {
		return PAGES.get(name);
	}

	public static void put(String name, Object page) {
		PAGES.put(name, page);
	}
}
