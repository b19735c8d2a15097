/* Replacement for the maker's swing library: the icon cache, icons loaded once by their URL text. */
package com.lf.commons.swing;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public final class IconRegistry {

	private static final IconRegistry INSTANCE = new IconRegistry();

	private final Map<Object, ImageIcon> icons = new ConcurrentHashMap<>();

	private IconRegistry() {
	}

	public static IconRegistry getInstance() {
		return INSTANCE;
	}

	/** The icon at the URL that key's text names (e.g. url.toString()). */
	public ImageIcon getIcon(Object key) {
		return icons.computeIfAbsent(key, k -> {
			try {
				return new ImageIcon(new URL(k.toString()));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}
}
