/* Replacement for the maker's VFS library: a connection to the folder opened in the network browser. */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;

public class VFSConnection {

	private final FileObject root;

	public VFSConnection(FileObject root) {
		this.root = root;
	}

	public FileObject getRoot() {
		return root;
	}
}
