/* Replacement for the maker's network browser: the files at a typed VFS URL (commons-vfs2) in a list, with the menu providers' right-click menu. */
package com.lf.commons.ui.vfs;

import com.lf.commons.plugin.remote.RemoteSelection;
import com.lf.commons.ui.files.BrowserPanel;
import com.lf.commons.ui.files.FileMenuProvider;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

public class VfsBrowser extends BrowserPanel<FileObject> {

	private final JLabel status = new JLabel(" ");
	private VFSConnection connection;

	public VfsBrowser() {
		add(status, BorderLayout.SOUTH);
	}

	/** Opens the folder at url and lists its files, folders first; a failure shows in the status line. */
	public void setUrl(String url) {
		try {
			FileObject root = VFSLibSettings.getManagerNetwork().resolveFile(url);
			root.refresh();
			FileObject[] children = root.getChildren();
			connection = new VFSConnection(root);
			show(url, children);
			status.setText(" ");
		} catch (Exception e) {
			connection = null;
			show(url, new FileObject[0]);
			status.setText(e.getMessage());
		}
	}

	public RemoteSelection getSelection() {
		return new RemoteSelection(list.getSelectedValuesList().toArray(FileObject.EMPTY_ARRAY));
	}

	/** The connection to the open folder; null when none is open. */
	public VFSConnection getConnection() {
		return connection;
	}

	@Override
	protected void open(String location) {
		setUrl(location);
	}

	@Override
	protected void openParent() {
		FileObject parent = connection == null ? null : VFSUtils.getParent(connection.getRoot());
		if (parent != null) setUrl(parent.getName().getURI());
	}

	@Override
	protected String name(FileObject entry) {
		return entry.getName().getBaseName();
	}

	@Override
	protected String location(FileObject entry) {
		return entry.getName().getURI();
	}

	@Override
	protected boolean isFolder(FileObject entry) {
		return !VFSUtils.isFile(entry, true);
	}

	@Override
	protected JMenuItem[] menuItems(FileMenuProvider provider, List<FileObject> selected) {
		return provider.buildFileObjectMenuItems(selected.toArray(FileObject.EMPTY_ARRAY));
	}
}
