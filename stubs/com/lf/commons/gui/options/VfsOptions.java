/* Replacement for the maker's preferences library: the Vfs preference page (a titled page). */
package com.lf.commons.gui.options;

public class VfsOptions extends TitledOptions {
}
