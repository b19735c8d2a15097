/* Replacement for the maker's preferences library: the Output preference page (a titled page). */
package com.lf.commons.gui.options;

public class OutputOptions extends TitledOptions {
}
