/* Replacement for the maker's I/O library: opens local files and VFS files for reading and writing. */
package com.lf.commons.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileObject;

public class IoService {

	private static final IoService DEFAULT = new IoService();

	public static IoService getDefault() {
		return DEFAULT;
	}

	/** Opens a File or a FileObject for reading. */
	public InputStream openInput(Object file) throws IOException {
		return file instanceof FileObject fo ? fo.getContent().getInputStream() : new FileInputStream((File) file);
	}

	/** Opens a File or a FileObject for writing, replacing its content. */
	public OutputStream openOutput(Object file) throws IOException {
		return file instanceof FileObject fo ? fo.getContent().getOutputStream() : new FileOutputStream((File) file);
	}
}
