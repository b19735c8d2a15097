/* Replacement for the maker's application core: the log file and the help viewer. */
package com.lf.commons.core;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;
import java.util.logging.Level;

public final class CommonsCore {

	private static File logFile;
	private static Runnable logListener;
	private static HelpViewer helpViewer;

	private CommonsCore() {
	}

	public static void setLogFile(File file, Runnable listener) {
		logFile = file;
		logListener = listener;
	}

	/** Appends a line to the log file and tells the bound log view. */
	public static synchronized void logMessage(String message, Level level) {
		if (logFile == null) {
			System.err.println(level + ": " + message);
			return;
		}
		try (Writer out = new FileWriter(logFile, true)) {
			out.write(new Date() + " " + level + ": " + message + System.lineSeparator());
		} catch (Exception e) {
			System.err.println(level + ": " + message);
		}
		if (logListener != null) logListener.run();
	}

	/** Opens the help viewer at the page of helpId. */
	public static void showHelp(String helpId) {
		if (helpViewer == null) helpViewer = new HelpViewer();
		helpViewer.show(helpId);
	}
}
