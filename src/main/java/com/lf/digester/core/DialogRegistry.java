package com.lf.digester.core;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.gui.TaskDialog;

/** Looks up the dialogs registered while they show; the running task dialog is one of them. */
public class DialogRegistry {

	public static final String TASK_DIALOG = TaskDialog.REGISTRY_NAME;

	private static final DialogRegistry INSTANCE = new DialogRegistry();

	public static DialogRegistry getInstance() {
		return INSTANCE;
	}

	public boolean contains(String name) {
		return CommonsApp.getDialog(name) != null;
	}

	public Object get(String name) {
		return CommonsApp.getDialog(name);
	}
}
