/* Replacement for the maker's preferences library: the Files preference page (a titled page). */
package com.lf.commons.gui.options;

public class FilesOptions extends TitledOptions {
}
