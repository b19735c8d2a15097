/* Replacement for the maker's task library: listens to a job and its report. */
package com.lf.commons.ui.task;

public interface TaskListener {

	void jobStarted(TaskJob job, String task, TaskReport report);

	void jobFinished(TaskJob job, String task, TaskReport report);

	void reportOpened(TaskReport report);

	void reportChanged(TaskReport report);

	void reportPaused(TaskReport report);

	void reportResumed(TaskReport report);

	void reportClosed(TaskReport report);
}
