/* Replacement for the maker's VFS library: the shared file system manager (commons-vfs2's default). */
package com.lf.vfslib.core;

import com.lf.vfslib.net.VFSFileSystemManager;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public final class VFSLibSettings {

	private static VFSFileSystemManager network;

	private VFSLibSettings() {
	}

	public static synchronized VFSFileSystemManager getManagerNetwork() {
		if (network == null) {
			try {
				network = new VFSFileSystemManager(VFS.getManager());
			} catch (FileSystemException e) {
				throw new IllegalStateException(e);
			}
		}
		return network;
	}
}
