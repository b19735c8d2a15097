/* Replacement for the maker's local file browser: a folder's files in a list, with the menu providers' right-click menu. */
package com.lf.commons.ui.files;

import java.io.File;
import java.util.List;

import javax.swing.JMenuItem;

public class FileBrowser extends BrowserPanel<File> {

	private File folder;

	public FileBrowser() {
		setFolder(new File(System.getProperty("user.home")));
	}

	/** Shows the files of folder, folders first. */
	public void setFolder(File folder) {
		this.folder = folder.getAbsoluteFile();
		File[] files = this.folder.listFiles();
		show(this.folder.getPath(), files == null ? new File[0] : files);
	}

	public File[] getSelectedFiles() {
		return list.getSelectedValuesList().toArray(new File[0]);
	}

	@Override
	protected void open(String location) {
		setFolder(new File(location));
	}

	@Override
	protected void openParent() {
		if (folder.getParentFile() != null) setFolder(folder.getParentFile());
	}

	@Override
	protected String name(File entry) {
		return entry.getName();
	}

	@Override
	protected String location(File entry) {
		return entry.getPath();
	}

	@Override
	protected boolean isFolder(File entry) {
		return entry.isDirectory();
	}

	@Override
	protected JMenuItem[] menuItems(FileMenuProvider provider, List<File> selected) {
		return provider.buildFileMenuItems(selected.toArray(new File[0]));
	}
}
