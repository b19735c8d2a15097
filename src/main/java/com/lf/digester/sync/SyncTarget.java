package com.lf.digester.sync;

import com.lf.commons.options.Options;
import com.lf.commons.ui.item.Descriptor;
import com.lf.commons.ui.item.DescriptorView;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import javax.swing.SwingUtilities;

/**
 * A target set: a name and a destination folder or URL, shown as a row of the sync window.
 * As a unit it keeps its settings (the destination); the name is the window's.
 */
public class SyncTarget implements ConfigurableUnit {

	String name;
	String destination;
	/** The key of the target's row in the window's target model. */
	String key;
	final Descriptor descriptor;
	final DescriptorView view;

	SyncTarget(String name, String destination) {
		this.name = name;
		this.destination = destination;
		descriptor = new Descriptor(name, destination, this);
		view = new DescriptorView(descriptor);
	}

	@Override
	public void configureUnit(String unitName, Options config) {
		destination = config.getProperty(unitName + ".destination", destination);
	}

	@Override
	public void storeUnit(String unitName, Options config) {
		config.set(unitName + ".destination", destination);
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unitName) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unitName) {
	}

	/**
	 * Sets the destination to values[0] when given; then the row shows the name and destination.
	 */
	public void update(Object[] values) {
		if (values.length > 0) {
			destination = (String) values[0];
		}
		descriptor.setName(name);
		descriptor.setDescription(destination);
		SwingUtilities.invokeLater(view::refresh);
	}
}
