/* Replacement for the maker's unit library: configures units from the settings while they are registered. */
package com.lf.commons.unit;

import com.lf.commons.options.Options;

import java.awt.Component;
import java.util.Hashtable;

public class UnitRegistry {

	private final Hashtable units = new Hashtable();
	private final Options settings;

	public UnitRegistry(Options settings) {
		this.settings = settings;
	}

	/** Registers a unit (or a plain window, whose bounds are kept) and loads its state. */
	public void register(String name, Object unit) {
		units.put(name, unit);
		if (unit instanceof ConfigurableUnit u) {
			u.configureUnit(name, settings);
			u.unitRegistered(this, name);
		} else if (unit instanceof Component c) {
			UnitConfigurer.configure(name, settings, c, "this");
		}
	}

	/** Stores the unit's state and forgets it. */
	public Object unregister(String name) {
		Object unit = units.remove(name);
		if (unit instanceof ConfigurableUnit u) {
			u.storeUnit(name, settings);
			u.unitUnregistered(this, name);
		} else if (unit instanceof Component c) {
			UnitConfigurer.store(name, settings, c, "this");
		}
		return unit;
	}

	public Object get(String name) {
		return units.get(name);
	}
}
