package com.lf.digester.checksum.model;

import java.io.File;

import org.apache.commons.vfs2.FileObject;

/**
 * The outcome of parsing one digest file (a local File or a FileObject).
 * Type: 1/2 GNU (single file/list), 3/4 BSD, 5 PGP, 7/8 XML, 100 not determined.
 * Status: 1 ok, 2 error, 3 skipped.
 */
public class ParseResult {

	private final int status;
	private final String message;

	public ParseResult(File file, int type, int status, String message, int count) {
		this(null, type, status, message, count, null);
	}

	public ParseResult(FileObject url, int type, int status, String message, int count, Object data) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
