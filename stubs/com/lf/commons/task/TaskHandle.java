/* Replacement for the maker's task library: a task that the registry runs, and its dialog. */
package com.lf.commons.task;

import com.lf.commons.gui.TaskDialog;

import javax.swing.event.ChangeListener;

public interface TaskHandle {

	/** The listener is told when the task has ended. */
	void addListener(ChangeListener listener);

	TaskDialog getDialog();
}
