/*
 * accept reads a report's details on the caller's thread, then does all display work on the Swing
 * event thread, where a single report dialog is built on first use and reused, its text replaced
 * each time. The register and add methods forward to AppContext's dialog registry, and
 * getProperties hands back the program settings.
 */
package com.lf.digester.core;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.MessageDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.options.Options;
import com.lf.commons.prefs.PropertiesHolder;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.status.MessageType;
import com.lf.digester.check.report.CheckReport;
import com.lf.digester.gui.GuiMessages;

import java.awt.Dialog;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Receives what finished tasks report and shows it to the user; registers the dialogs the tasks'
 * windows show. Its properties (the program settings) hold the suppressed-dialog flags.
 */
public class TaskSink implements PropertiesHolder {

	/**
	 * Built lazily inside accept's event-thread task and only touched there, so it needs no
	 * locking.
	 */
	private MessageDialog reportDialog;

	@Translations(entries = {
		@Translation(key = "REPORT_TITLE", text = "Check Report"),
		@Translation(key = "REPORT_BORDER", text = "Results")
	})
	public TaskSink() {
	}

	/** Shows a finished check's report in the status bar and in a non-modal dialog; returns at once. */
	public void accept(CheckReport report) {
		// Details are read now; summary and success are read later, on the event thread.
		String details = report.getDetails();
		SwingUtilities.invokeLater(() -> {
			GuiMessages gui = AppContext.getInstance().getGuiMessages();
			// Without messages set or a host, the status line is skipped but the dialog still
			// shows.
			ServiceRegistry host = gui == null ? null : gui.getDialogHost();
			// The message stays 15000 ms, typed as success or error by the report's outcome.
			if (host != null && host.getStatusBar() != null)
				host.getStatusBar().showMessage(report.getSummary(), report.isSuccess() ? MessageType.SUCCESS : MessageType.ERROR, 15000);
			// Set up only once; later reports reuse the same dialog and its settings.
			if (reportDialog == null) {
				String title = AppContext.getText(TaskSink.class, "REPORT_TITLE");
				reportDialog = MessageDialog.create(null, title, AppContext.getText(TaskSink.class, "REPORT_BORDER"), null);
				reportDialog.setModalityType(Dialog.ModalityType.MODELESS);
				reportDialog.getCancelButton().setVisible(false);
				AppContext.getInstance().decorate(reportDialog);
			}
			// Relies on the dialog's content being a scroll pane viewing a JEditorPane; anything
			// else throws ClassCastException.
			JEditorPane text = (JEditorPane) ((JScrollPane) reportDialog.getContent()).getViewport().getView();
			text.setText(details);
			text.setEditable(false);
			reportDialog.setVisible(true);
		});
	}

	public void register(String name, Object dialog) {
		AppContext.registerDialog(name, dialog);
	}

	public void unregister(String name) {
		AppContext.endDialog(name);
	}

	/**
	 * Same effect as register, under another name.
	 */
	public void addDialog(String name, Object dialog) {
		AppContext.registerDialog(name, dialog);
	}

	public void removeDialog(String name) {
		AppContext.endDialog(name);
	}

	@Override
	public Options getProperties() {
		return CommonsApp.getSettings();
	}
}
