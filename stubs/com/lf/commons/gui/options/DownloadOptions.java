/* Replacement for the maker's preferences library: the Download preference page (a titled page). */
package com.lf.commons.gui.options;

public class DownloadOptions extends TitledOptions {
}
