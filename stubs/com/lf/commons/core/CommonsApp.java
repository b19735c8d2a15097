/*
 * Replacement for the maker's application core: the text lookup over the i18n annotations, the
 * program's settings file, the registry of shown dialogs (units) and the main window.
 */
package com.lf.commons.core;

import com.lf.commons.options.Options;
import com.lf.commons.unit.UnitRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java.awt.Window;

public final class CommonsApp {

	private static final Map<Class, Map<String, String>> TEXTS = new ConcurrentHashMap<>();
	private static final Options SETTINGS = new Options();
	private static final UnitRegistry UNITS = new UnitRegistry(SETTINGS);
	private static File settingsFile;
	private static Window mainWindow;

	private CommonsApp() {
	}

	/** The default text of key declared on type's constructors; the key itself when none is. */
	public static String getMessage(Class type, String key) {
		String text = TEXTS.computeIfAbsent(type, CommonsApp::readTexts).get(key);
		return text != null ? text : key;
	}

	/** The text of key with each pattern of names replaced by the value at the same index. */
	public static String getMessage(Class type, String key, String[] names, String[] values) {
		String text = getMessage(type, key);
		for (int i = 0; i < names.length; i++) {
			text = text.replaceAll(names[i], values[i] == null ? "" : values[i]);
		}
		return text;
	}

	private static Map<String, String> readTexts(Class type) {
		Map<String, String> texts = new HashMap<>();
		for (Constructor c : type.getDeclaredConstructors()) {
			for (Annotation a : c.getAnnotations()) collect(a, texts);
		}
		for (Annotation a : type.getAnnotations()) collect(a, texts);
		return texts;
	}

	private static void collect(Annotation a, Map<String, String> texts) {
		for (Method m : a.annotationType().getDeclaredMethods()) {
			try {
				Object value = m.invoke(a);
				if (value instanceof Annotation[] entries) {
					for (Annotation e : entries) collect(e, texts);
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}
		try {
			String key = (String) a.annotationType().getMethod("key").invoke(a);
			texts.put(key, (String) a.annotationType().getMethod("text").invoke(a));
		} catch (ReflectiveOperationException | ClassCastException ignored) {
		}
	}

	/** The program's settings, kept in one properties file. */
	public static Options getSettings() {
		return SETTINGS;
	}

	/** Loads the settings from file, which storeSettings writes back. */
	public static void loadSettings(File file) {
		settingsFile = file;
		if (!file.isFile()) return;
		try (InputStream in = new FileInputStream(file)) {
			SETTINGS.load(in);
		} catch (Exception e) {
			CommonsCore.logMessage("Cannot read settings " + file + ": " + e, java.util.logging.Level.WARNING);
		}
	}

	public static void storeSettings() {
		if (settingsFile == null) return;
		try (OutputStream out = new FileOutputStream(settingsFile)) {
			SETTINGS.store(out, "Digester settings");
		} catch (Exception e) {
			CommonsCore.logMessage("Cannot write settings " + settingsFile + ": " + e, java.util.logging.Level.WARNING);
		}
	}

	/** Registers a dialog while it shows; its unit state is loaded from the settings. */
	public static void registerDialog(String name, Object dialog) {
		UNITS.register(name, dialog);
	}

	/** Stores the dialog's unit state and forgets it. */
	public static void unregisterDialog(String name) {
		UNITS.unregister(name);
	}

	/** The dialog registered under name, or null. */
	public static Object getDialog(String name) {
		return UNITS.get(name);
	}

	public static void close(Window window) {
		if (window != null) window.dispose();
	}

	public static Window getMainWindow() {
		return mainWindow;
	}

	public static void setMainWindow(Window window) {
		mainWindow = window;
	}
}
