/* Replacement for the maker's preferences library: the FileTypes preference page (a titled page). */
package com.lf.commons.gui.options;

public class FileTypesOptions extends TitledOptions {
}
