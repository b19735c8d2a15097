/*
 * Maps a numeric id to a new component: IMPORT_DIALOG gives a fresh ImportDialog on each call, and
 * any other id throws IllegalArgumentException.
 */
package com.lf.digester.core;

import com.lf.commons.gui.ImportDialog;

/** Creates the components the program asks for by id. */
public class ComponentFactory {

	public static final int IMPORT_DIALOG = 1;

	private static final ComponentFactory INSTANCE = new ComponentFactory();

	public static ComponentFactory getInstance() {
		return INSTANCE;
	}

	public Object createComponent(int id) {
		if (id == IMPORT_DIALOG) return new ImportDialog();
		throw new IllegalArgumentException("Unknown component " + id);
	}
}
