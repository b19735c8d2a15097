/* Replacement for the maker's preferences library: the Dialogs preference page (a titled page). */
package com.lf.commons.gui.options;

public class DialogsOptions extends TitledOptions {
}
