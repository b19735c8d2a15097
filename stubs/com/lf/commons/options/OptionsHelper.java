/* Replacement for the maker's options library: copies option sets. */
package com.lf.commons.options;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OptionsHelper {

	private OptionsHelper() {
	}

	/** Copies every value of from into to; a null source copies nothing. */
	public static void copy(Options from, Options to) {
		if (from != null) to.putAll(from);
	}

	/** Stores each named set of templates in settings as prefix + name + "/" + key, replacing the earlier ones. */
	public static void storeTemplates(Options settings, String prefix, Map<?, ?> templates) {
		settings.keySet().removeIf(k -> k.toString().startsWith(prefix));
		templates.forEach((name, options) -> ((Options) options).forEach((k, v) -> settings.put(prefix + name + "/" + k, v)));
	}

	/** The sets that storeTemplates stored under prefix, by name. */
	public static Map<String, Options> readTemplates(Options settings, String prefix) {
		Map<String, Options> read = new LinkedHashMap<>();
		settings.forEach((k, v) -> {
			String key = k.toString();
			if (!key.startsWith(prefix)) return;
			String name = key.substring(prefix.length(), key.lastIndexOf('/'));
			read.computeIfAbsent(name, n -> new Options()).put(key.substring(key.lastIndexOf('/') + 1), v);
		});
		return read;
	}
}
