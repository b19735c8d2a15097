/* Replacement for the maker's plugin library: the files selected in the network (VFS) browser. */
package com.lf.commons.plugin.remote;

import com.lf.commons.plugin.common.Selection;

import org.apache.commons.vfs2.FileObject;

public class RemoteSelection implements Selection {

	private final FileObject[] objects;

	public RemoteSelection(FileObject[] objects) {
		this.objects = objects;
	}

	public FileObject[] getSelectedObjects() {
		return objects;
	}
}
