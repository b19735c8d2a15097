/*
 * Forwards a check report to a sink when a task job finishes, ignoring every other task and report
 * event. The task, sink and report are fixed at construction, so each finish event sends the same
 * report instance again.
 */
package com.lf.digester.check;

import com.lf.commons.ui.task.TaskListener;
import com.lf.commons.ui.task.TaskJob;
import com.lf.commons.ui.task.TaskReport;
import com.lf.digester.check.report.CheckReport;
import com.lf.digester.core.TaskSink;


class CheckCompletionListener implements TaskListener {

	final CheckTask checkTask;
	final TaskSink sink;
	/**
	 * The report that is sent to the sink, not the TaskReport carried by the event.
	 */
	final CheckReport checkReport;

	CheckCompletionListener(CheckTask checkTask, TaskSink sink, CheckReport checkReport) {
		super();
		this.checkTask = checkTask;
		this.sink = sink;
		this.checkReport = checkReport;
	}

	// only the finish event hands the report on
	@Override
	public void jobFinished(TaskJob job, String task, TaskReport report) {
		sink.accept(checkReport);
	}

	/**
	 * Start events and report lifecycle events need no action here.
	 */
	@Override
	public void jobStarted(TaskJob job, String task, TaskReport report) {
	}

    @Override
    public void reportOpened(TaskReport report) {

    }

    @Override
    public void reportChanged(TaskReport report) {

    }

    @Override
    public void reportPaused(TaskReport report) {

    }

    @Override
    public void reportResumed(TaskReport report) {

    }

    @Override
    public void reportClosed(TaskReport report) {

    }
}
