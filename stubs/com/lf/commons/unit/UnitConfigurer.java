/* Replacement for the maker's unit library: keeps a component's bounds in the settings. */
package com.lf.commons.unit;

import com.lf.commons.options.Options;

import java.awt.Component;
import java.awt.Rectangle;

public final class UnitConfigurer {

	private UnitConfigurer() {
	}

	public static void configure(String unitName, Options config, Component component, String name) {
		String value = config.getProperty(unitName + "." + name + ".bounds");
		if (value == null) return;
		String[] v = value.split(",");
		component.setBounds(new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])));
	}

	public static void store(String unitName, Options config, Component component, String name) {
		Rectangle r = component.getBounds();
		config.setProperty(unitName + "." + name + ".bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
	}
}
