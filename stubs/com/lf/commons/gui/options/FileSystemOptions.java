/* Replacement for the maker's preferences library: the FileSystem preference page (a titled page). */
package com.lf.commons.gui.options;

public class FileSystemOptions extends TitledOptions {
}
