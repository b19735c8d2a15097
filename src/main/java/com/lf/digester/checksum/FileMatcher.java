package com.lf.digester.checksum;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Tells whether a digest file belongs to a data file: both lie in the same folder and the digest
 * file's name is the data file's name plus "." and an extension ("x.iso.sha1" for "x.iso").
 */
public class FileMatcher {

	private FileMatcher() {
	}

	public static boolean matches(File digestFile, File dataFile) {
		if (digestFile == null || dataFile == null) return false;
		File a = digestFile.toPath().toAbsolutePath().normalize().toFile();
		File b = dataFile.toPath().toAbsolutePath().normalize().toFile();
		return a.getParentFile() != null && a.getParentFile().equals(b.getParentFile()) && matches(a.getName(), b.getName());
	}

	public static boolean matches(FileObject digestFile, FileObject dataFile) {
		if (digestFile == null || dataFile == null) return false;
		try {
			FileObject a = digestFile.getParent(), b = dataFile.getParent();
			return a != null && b != null && a.getName().equals(b.getName())
					&& matches(digestFile.getName().getBaseName(), dataFile.getName().getBaseName());
		} catch (FileSystemException e) {
			return false;
		}
	}

	private static boolean matches(String digestName, String dataName) {
		String ext = digestName.startsWith(dataName + ".") ? digestName.substring(dataName.length() + 1) : "";
		return !ext.isEmpty() && ext.indexOf('.') < 0;
	}
}
