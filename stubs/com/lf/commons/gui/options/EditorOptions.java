/* Replacement for the maker's preferences library: the Editor preference page (a titled page). */
package com.lf.commons.gui.options;

public class EditorOptions extends TitledOptions {
}
