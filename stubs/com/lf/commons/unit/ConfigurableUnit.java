/* Replacement for the maker's unit library: a part whose state is loaded from and stored to the settings. */
package com.lf.commons.unit;

import com.lf.commons.options.Options;

public interface ConfigurableUnit {

	void configureUnit(String unitName, Options config);

	void storeUnit(String unitName, Options config);

	void unitRegistered(UnitRegistry registry, String unitName);

	void unitUnregistered(UnitRegistry registry, String unitName);
}
