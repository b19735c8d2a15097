/*
 * Replacement for the maker's task library: a task that shows its progress in a dialog while its
 * work runs on a worker thread.
 */
package com.lf.commons.gui;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.task.TaskJob;
import com.lf.commons.ui.task.TaskListener;
import com.lf.commons.ui.task.TaskReport;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class TaskDialog extends JDialog implements TaskHandle, TaskJob {

	/** The name a running task dialog is registered under. */
	public static final String REGISTRY_NAME = "TaskDialog";

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final List<TaskListener> taskListeners = new CopyOnWriteArrayList<>();
	private final JLabel label = new JLabel(" ");
	private final JProgressBar progress = new JProgressBar();
	private volatile int status = -1;
	private volatile boolean cancelled;
	/** The report handed to the task listeners; set by the task. */
	protected TaskReport report;

	protected TaskDialog(String title) {
		super(CommonsApp.getMainWindow(), title);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancelled = true);
		panel.add(label, BorderLayout.NORTH);
		panel.add(progress, BorderLayout.CENTER);
		panel.add(cancel, BorderLayout.EAST);
		getContentPane().add(panel);
		setSize(450, 120);
		setLocationRelativeTo(getOwner());
	}

	/** The task's work; it returns normally when the task ran to its end. */
	protected abstract void execute() throws Exception;

	@Override
	public TaskDialog getDialog() {
		return this;
	}

	@Override
	public void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	/** -1 while running, 0 when the task ran to its end, 1 when cancelled, 2 when it failed. */
	public int getStatus() {
		return status;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Shows what the task is doing and how far it is. */
	protected void setProgress(String text, int done, int total) {
		SwingUtilities.invokeLater(() -> {
			label.setText(text);
			progress.setMaximum(Math.max(total, 1));
			progress.setValue(done);
		});
	}

	/** Shows the dialog and runs the task on a worker thread. */
	public void start(Icon icon) {
		SwingUtilities.invokeLater(() -> setVisible(true));
		new Thread(() -> {
			for (TaskListener l : taskListeners) l.jobStarted(this, getName(), report);
			try {
				execute();
				status = cancelled ? 1 : 0;
			} catch (Exception e) {
				status = 2;
				com.lf.commons.core.CommonsCore.logMessage(getTitle() + ": " + e, java.util.logging.Level.SEVERE);
			}
			try {
				SwingUtilities.invokeAndWait(() -> setVisible(false));
			} catch (Exception ignored) {
			}
			for (TaskListener l : taskListeners) l.jobFinished(this, getName(), report);
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener l : listeners) l.stateChanged(event);
		}, "[task] " + getTitle()).start();
	}
}
