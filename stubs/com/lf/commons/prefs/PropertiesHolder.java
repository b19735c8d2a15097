/* Replacement for the maker's preferences library: a part that holds the program's properties. */
package com.lf.commons.prefs;

import com.lf.commons.options.Options;

public interface PropertiesHolder {

	Options getProperties();
}
