package com.lf.digester.checksum.model;

import java.io.File;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * One expected digest of one file (a local File or a FileObject), as read from a digest file or
 * computed for one.
 */
public class DigestEntry {

	private final File file;
	private final FileObject url;
	private final String algorithm;
	private final byte[] digestBytes;
	private final String digest;
	private final Vector alternateEntries;
	private final long size;
	private final long timestamp;

	/**
	 * @param alternateEntries entries of the same file with other algorithms, or null
	 * @param size the file's expected size in bytes, -1 when not given
	 * @param timestamp the file's expected last-modified time (ms), -1 when not given
	 */
	public DigestEntry(File file, FileObject url, String algorithm, byte[] digestBytes, String digest, long time, int status,
			String message, Vector alternateEntries, long size, long timestamp) {
		this.file = file;
		this.url = url;
		this.algorithm = algorithm;
		this.digestBytes = digestBytes;
		this.digest = digest;
		this.alternateEntries = alternateEntries;
		this.size = size;
		this.timestamp = timestamp;
	}

	public File getFile() {
		return file;
	}

	public FileObject getUrl() {
		return url;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public byte[] getDigestBytes() {
		return digestBytes;
	}

	/** The digest as text: hex, or an armored signature for algorithm "PGPSIG". */
	public String getDigest() {
		return digest;
	}

	/** The DigestEntries of the same file with other algorithms, or null. */
	public Vector getAlternateEntries() {
		return alternateEntries;
	}

	public long getSize() {
		return size;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
