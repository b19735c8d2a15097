package com.lf.digester.check;

import com.lf.commons.io.IoService;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.ProgressTracker;
import com.lf.commons.ui.task.TaskJob;
import com.lf.commons.ui.task.TaskListener;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.task.TaskReport;
import com.lf.digester.check.report.CheckReport;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/** Runs a check through the registry as the menus do, and keeps its output, report and status. */
public final class CheckRun {

	public final TaskPrinter printer = new TaskPrinter();
	public CheckReport report;
	public int status;

	public static CheckRun of(File[] files, FileObject[] objects) throws Exception {
		ServiceRegistry registry = new ServiceRegistry(new MessageLabel());
		CheckOptions options = new CheckOptions(registry);
		CheckRun run = new CheckRun();
		TaskHandle task = CheckTask.create(options.getIcon(), files, options.getOptions(), run.printer, null, true, false, objects,
				IoService.getDefault(), null, null, null, null, new TreeMap(VFSUtils.getFileObjectComparator()), 0xFFFFL, false, null, false,
				new ProgressTracker());
		CompletableFuture<TaskReport> finished = new CompletableFuture<>();
		task.getDialog().addTaskListener(new TaskListener() {
			public void jobFinished(TaskJob job, String name, TaskReport report) { finished.complete(report); }
			public void jobStarted(TaskJob job, String name, TaskReport report) { }
			public void reportOpened(TaskReport report) { }
			public void reportChanged(TaskReport report) { }
			public void reportPaused(TaskReport report) { }
			public void reportResumed(TaskReport report) { }
			public void reportClosed(TaskReport report) { }
		});
		registry.runTask(task, options.getIcon(), "CheckTaskDialog", null);
		run.report = (CheckReport) finished.get(60, TimeUnit.SECONDS);
		run.status = task.getDialog().getStatus();
		// the report dialog that TaskSink showed is closed, so that other tests do not press its OK
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) if (w instanceof Dialog d && "Check Report".equals(d.getTitle())) d.setVisible(false);
		});
		return run;
	}

	String text() {
		return printer.getText();
	}

	static String hex(String algorithm, String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes()));
	}
}
