package com.lf.digester.core;

import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.ProgressTracker;

import java.net.URL;

import javax.swing.JTabbedPane;

import org.apache.commons.vfs2.FileObject;

/**
 * What the program was started on: the files and URLs to check, the log, the main window's tabs,
 * host registry and progress bar, and the licence state.
 */
public class Project {

	/** The host of the program's components. */
	public static class Host {
		public final ServiceRegistry registry;

		Host(ServiceRegistry registry) {
			this.registry = registry;
		}
	}

	/** The configuration the licence certificate comes from. */
	public static class Config {
		private final URL url;

		Config(URL url) {
			this.url = url;
		}

		public URL getUrl() {
			return url;
		}
	}

	private final String[] fileNames;
	private final FileObject[] fileObjects;
	private final String logPath;
	private final JTabbedPane tabs;
	private final Host host;
	private final ProgressTracker progress;
	private final Config config = new Config(null);
	private String result = "NONE";

	public Project(String[] fileNames, FileObject[] fileObjects, String logPath, JTabbedPane tabs, ServiceRegistry registry,
			ProgressTracker progress) {
		this.fileNames = fileNames;
		this.fileObjects = fileObjects;
		this.logPath = logPath;
		this.tabs = tabs;
		this.host = new Host(registry);
		this.progress = progress;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public FileObject[] getFileObjects() {
		return fileObjects;
	}

	public String getLogPath() {
		return logPath;
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	public Host getHost() {
		return host;
	}

	public ProgressTracker getProgress() {
		return progress;
	}

	public Config getConfig() {
		return config;
	}

	/** The licence; this edition has none. */
	public Object getLicense() {
		return null;
	}

	public boolean isLicenseExpired() {
		return false;
	}

	public boolean isHintEnabled() {
		return true;
	}

	/** The result of the last licence import. */
	public String getResult() {
		return result;
	}
}
