/* Replacement for the maker's preferences library: the Docking preference page (a titled page). */
package com.lf.commons.gui.options;

public class DockingOptions extends TitledOptions {
}
