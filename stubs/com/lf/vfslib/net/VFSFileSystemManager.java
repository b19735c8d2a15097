/* Replacement for the maker's VFS library: wraps a commons-vfs2 file system manager. */
package com.lf.vfslib.net;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;

public class VFSFileSystemManager {

	private final FileSystemManager manager;

	public VFSFileSystemManager(FileSystemManager manager) {
		this.manager = manager;
	}

	public FileObject resolveFile(String uri) throws FileSystemException {
		return manager.resolveFile(uri);
	}

	public FileObject toFileObject(File file) throws FileSystemException {
		return manager.toFileObject(file);
	}
}
