package com.lf.digester.core;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.options.Options;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * A window's templates (name to Options), kept in the program's settings: each value under
 * "Window.template." + name + "/" + key, the name in force under "Window.current". They are stored
 * again after every put and remove.
 */
public class TemplateTable extends Hashtable {

	private final String prefix;
	private final String currentKey;
	private final Supplier<String> current;

	/** The templates of the window whose settings start with prefix ("Window."); current gives the name in force. */
	public TemplateTable(String prefix, Supplier<String> current) {
		this.prefix = prefix + "template.";
		this.currentKey = prefix + "current";
		this.current = current;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		store();
		return old;
	}

	@Override
	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		store();
		return old;
	}

	/** Keeps options in the named template, only in one that exists. */
	public void update(String name, Options options) {
		if (name != null && containsKey(name)) {
			put(name, options);
		}
	}

	private void store() {
		Options settings = CommonsApp.getSettings();
		settings.keySet().removeIf(k -> k.toString().startsWith(prefix));
		forEach((name, options) -> ((Options) options).forEach((k, v) -> settings.put(prefix + name + "/" + k, v)));
		settings.set(currentKey, current.get());
	}

	/** Reads the stored templates (a copy of defaults named "Default" when there are none); returns the name in force. */
	public String read(Options defaults) {
		Options settings = CommonsApp.getSettings();
		Map<String, Options> read = new LinkedHashMap<>();
		settings.forEach((k, v) -> {
			String key = k.toString();
			if (key.startsWith(prefix)) {
				int slash = key.lastIndexOf('/');
				read.computeIfAbsent(key.substring(prefix.length(), slash), n -> new Options()).put(key.substring(slash + 1), v);
			}
		});
		if (read.isEmpty()) {
			Options copy = new Options();
			copy.putAll(defaults);
			read.put("Default", copy);
		}
		String name = settings.getProperty(currentKey);
		read.forEach(super::put);
		return read.containsKey(name) ? name : new TreeSet<>(read.keySet()).first();
	}
}
