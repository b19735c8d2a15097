/* Replacement for the maker's preferences library: the Energy preference page (a titled page). */
package com.lf.commons.gui.options;

public class EnergyOptions extends TitledOptions {
}
