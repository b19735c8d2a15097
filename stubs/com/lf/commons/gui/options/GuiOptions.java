/* Replacement for the maker's preferences library: the Gui preference page (a titled page). */
package com.lf.commons.gui.options;

public class GuiOptions extends TitledOptions {
}
