/* Replacement for the maker's VFS library: helpers over commons-vfs2 file objects. */
package com.lf.vfslib.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.TreeMap;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public final class VFSUtils {

	private VFSUtils() {
	}

	/** The URI of file with any password left out (commons-vfs2 masks it as ":***"). */
	public static String getDisplayURIUsernameOnly(FileObject file, Object unused) {
		return file.getName().getFriendlyURI().replace(":***@", "@");
	}

	/**
	 * Opens file. With a cache and a maxSize of 0 or more, the content of a file not larger than
	 * maxSize is read once and kept in the cache under the file; a negative maxSize caches nothing.
	 */
	public static InputStream openCachedURL(FileObject file, TreeMap cache, long maxSize) throws IOException {
		byte[] data = cache != null ? (byte[]) cache.get(file) : null;
		if (data == null) {
			FileContent content = file.getContent();
			if (cache == null || maxSize < 0 || content.getSize() > maxSize)
				return content.getInputStream();
			try (InputStream in = content.getInputStream()) {
				data = in.readAllBytes();
			}
			cache.put(file, data);
		}
		return new ByteArrayInputStream(data);
	}

	/** The file named relativeName (relative or absolute) in folder; null when it cannot be resolved. */
	public static FileObject getRelativeFileURL(Object unused, FileObject folder, String relativeName) {
		try {
			return folder.resolveFile(relativeName);
		} catch (FileSystemException e) {
			return null;
		}
	}

	public static FileObject getParent(FileObject file) {
		try {
			return file.getParent();
		} catch (FileSystemException e) {
			return null;
		}
	}

	/** Orders file objects by URI. */
	public static Comparator<FileObject> getFileObjectComparator() {
		return Comparator.comparing(f -> f.getName().getURI());
	}

	/** The file of uri; null when it cannot be resolved. */
	public static FileObject getURL(VFSFileSystemManager manager, String uri) {
		try {
			return manager.resolveFile(uri);
		} catch (FileSystemException e) {
			return null;
		}
	}

	// The boolean of these three is the answer when the file system cannot be asked.
	public static boolean isFile(FileObject file, boolean onError) {
		try {
			return file.isFile();
		} catch (FileSystemException e) {
			return onError;
		}
	}

	public static boolean exists(FileObject file, boolean onError) {
		try {
			return file.exists();
		} catch (FileSystemException e) {
			return onError;
		}
	}

	public static boolean canRead(FileObject file, boolean onError) {
		try {
			return file.isReadable();
		} catch (FileSystemException e) {
			return onError;
		}
	}

	/** The size of file; null when it has none (a folder) or cannot be read. */
	public static Long getLength(FileObject file) {
		try {
			return file.getContent().getSize();
		} catch (FileSystemException e) {
			return null;
		}
	}
}
