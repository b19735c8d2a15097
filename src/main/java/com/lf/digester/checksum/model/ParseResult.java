package com.lf.digester.checksum.model;

import java.io.File;

import org.apache.commons.vfs2.FileObject;

/**
 * The outcome of parsing one digest file (a local File or a FileObject).
 * Type: 1/2 GNU (single file/list), 3/4 BSD, 5 PGP, 7/8 XML, 100 not determined.
 * Status: 1 ok, 2 error, 3 skipped.
 */
public class ParseResult {

	private final File file;
	private final FileObject url;
	private final int type;
	private final int status;
	private final String message;
	private final int count;
	private final Object data;

	public ParseResult(File file, int type, int status, String message, int count) {
		this(file, null, type, status, message, count, null);
	}

	public ParseResult(FileObject url, int type, int status, String message, int count, Object data) {
		this(null, url, type, status, message, count, data);
	}

	private ParseResult(File file, FileObject url, int type, int status, String message, int count, Object data) {
		this.file = file;
		this.url = url;
		this.type = type;
		this.status = status;
		this.message = message;
		this.count = count;
		this.data = data;
	}

	public File getFile() {
		return file;
	}

	public FileObject getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/** The number of entries read, alternates included. */
	public int getCount() {
		return count;
	}

	public Object getData() {
		return data;
	}
}
