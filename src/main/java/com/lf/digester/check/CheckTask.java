/*
 * Runs as a task dialog in two passes: the first parses every local file and then every VFS object
 * into one shared list of entries, and the second expands each entry with its alternates and
 * opens, hashes or signature-checks every named target. Both passes stop early once the task is
 * cancelled, and each step reports progress to the dialog and, when one is given, to the external
 * tracker. Results accumulate in a single CheckReport that is installed as the dialog's report
 * before any work starts.
 */
package com.lf.digester.check;

import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.gui.TaskDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.IoService;
import com.lf.commons.options.Options;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.ProgressTracker;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.check.report.CheckReport;
import com.lf.digester.checksum.DigestFileParser;
import com.lf.digester.checksum.DigestFileReader;
import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.checksum.model.ParseResult;
import com.lf.digester.core.AppContext;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

/**
 * Checks digest files: reads each (local files through DigestFileParser, VFS files through
 * DigestFileReader), then computes the digest of every file an entry names, or verifies its PGP
 * signature, and compares. Messages go to the printer; the CheckReport goes to the TaskSink.
 */
public class CheckTask extends TaskDialog {

	/**
	 * Never null after construction, because the constructor replaces null with an empty array;
	 * this lets execute walk both arrays with one counter.
	 */
	private final File[] files;
	private final FileObject[] objects;
	private final Options options;
	private final TaskPrinter printer;
	private final boolean verbose;
	private final IoService io;
	/**
	 * Only handed on to DigestFileReader along with maxCacheSize; this class never reads or
	 * changes it.
	 */
	private final TreeMap urlCache;
	private final long maxCacheSize;
	private final boolean ignoreXmlNamespace;
	private final ProgressTracker tracker;
	/**
	 * One report per task, shared by the dialog's report field and the completion listener, so
	 * both see the same counts.
	 */
	private final CheckReport checkReport = new CheckReport();

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Checking"),
		@Translation(key = "COMMENT_NO_DIGEST", text = "Not a digest file"),
		@Translation(key = "COMMENT_NO_DIGEST_MSG", text = "%file% is not a digest file"),
		@Translation(key = "COMMENT_NO_FILE", text = "Not a file"),
		@Translation(key = "COMMENT_NO_FILE_MSG", text = "%file% is not a file"),
		@Translation(key = "COMMENT_NOT_EXIST", text = "File not found"),
		@Translation(key = "COMMENT_NOT_EXIST_MSG", text = "%file% does not exist"),
		@Translation(key = "COMMENT_CANNOT_READ", text = "File not readable"),
		@Translation(key = "COMMENT_CANNOT_READ_MSG", text = "%file% cannot be read"),
		@Translation(key = "COMMENT_IGNORED_TYPE", text = "Digest kind not checked"),
		@Translation(key = "COMMENT_IGNORED_TYPE_MSG", text = "%file% skipped: its digest kind is not checked"),
		@Translation(key = "COMMENT_URL_NO_DIGEST", text = "Not a digest URL"),
		@Translation(key = "COMMENT_URL_NO_DIGEST_MSG", text = "%url% is not a digest file"),
		@Translation(key = "COMMENT_URL_NO_FILE", text = "Not a file URL"),
		@Translation(key = "COMMENT_URL_NO_FILE_MSG", text = "%url% is not a file"),
		@Translation(key = "COMMENT_URL_NOT_EXIST", text = "URL not found"),
		@Translation(key = "COMMENT_URL_NOT_EXIST_MSG", text = "%url% does not exist"),
		@Translation(key = "COMMENT_URL_CANNOT_READ", text = "URL not readable"),
		@Translation(key = "COMMENT_URL_CANNOT_READ_MSG", text = "%url% cannot be read"),
		@Translation(key = "COMMENT_URL_IGNORED_TYPE", text = "Digest kind not checked"),
		@Translation(key = "COMMENT_URL_IGNORED_TYPE_MSG", text = "%url% skipped: its digest kind is not checked"),
		@Translation(key = "READING", text = "Reading %file%"),
		@Translation(key = "CHECKING", text = "Checking %file%"),
		@Translation(key = "RESULT_0", text = "OK: %file% (%algo%)"),
		@Translation(key = "RESULT_1", text = "FAILED: %file% (%algo%): the digest differs"),
		@Translation(key = "RESULT_2", text = "FAILED: %file% (%algo%): file not found"),
		@Translation(key = "NO_KEY", text = "FAILED: %file% (%algo%): no public key of the signature in the key ring"),
		@Translation(key = "ERROR", text = "FAILED: %file% (%algo%): %error%")
	})
	private CheckTask(File[] files, FileObject[] objects, Options options, TaskPrinter printer, boolean verbose, IoService io,
			TreeMap urlCache, long maxCacheSize, boolean ignoreXmlNamespace, ProgressTracker tracker) {
		super(AppContext.getText(CheckTask.class, "TITLE"));
		this.files = files != null ? files : new File[0];
		this.objects = objects != null ? objects : FileObject.EMPTY_ARRAY;
		this.options = options;
		this.printer = printer;
		this.verbose = verbose;
		this.io = io;
		this.urlCache = urlCache;
		this.maxCacheSize = maxCacheSize;
		this.ignoreXmlNamespace = ignoreXmlNamespace;
		this.tracker = tracker;
		// Exposes this same report object through the dialog's inherited report field.
		report = checkReport;
		addTaskListener(new CheckCompletionListener(this, AppContext.getInstance().getTaskSink(), checkReport));
	}

	/**
	 * A check of local digest files and of VFS digest files (objects); either may be null.
	 * @param verbose print the parsers' messages
	 * @param urlCache the cache of VFS digest files' content (null for none), up to maxCacheSize bytes each
	 * @param ignoreXmlNamespace read XML digests in any namespace
	 */
	public static TaskHandle create(Icon icon, File[] files, Options options, TaskPrinter printer, FileBrowser fileBrowser,
			boolean verbose, boolean recursive, FileObject[] objects, IoService io, Object owner, VfsBrowser vfsBrowser,
			Object filter, Object listener, TreeMap urlCache, long maxCacheSize, boolean ignoreXmlNamespace, Object description,
			boolean quiet, ProgressTracker progress) {
		return new CheckTask(files, objects, options, printer, verbose, io, urlCache, maxCacheSize, ignoreXmlNamespace, progress);
	}

	@Override
	protected void execute() throws Exception {
		// entries and sources collect across all parsed files, so the second pass sees one
		// combined list; messages is cleared after each file, so each file's messages are printed
		// once, right after that file is read.
		Vector entries = new Vector();
		Vector messages = new Vector();
		Hashtable sources = new Hashtable();
		// These options are read once, because every file in this run uses the same values.
		String suffixes = CheckOptions.get(options, "pgpSuffixes");
		boolean gnu = CheckOptions.isOn(options, "gnu");
		boolean bsd = CheckOptions.isOn(options, "bsd");
		// Files come first, then objects: with 2 files and 3 objects, count is 5, and i = 3
		// selects objects[1].
		int count = files.length + objects.length;
		for (int i = 0; i < count && !isCancelled(); i++) {
			File file = i < files.length ? files[i] : null;
			FileObject url = file == null ? objects[i - files.length] : null;
			String name = file != null ? file.getName() : url.getName().getBaseName();
			String path = file != null ? file.getAbsolutePath() : VFSUtils.getDisplayURIUsernameOnly(url, null);
			progress("READING", path, i, count);
			// The type comes from the name's extension, and the algorithm comes from the extension
			// or else from the option; accepted lets the parser skip kinds that are switched off.
			int type = CheckOptions.getType(options, name);
			String algorithm = CheckOptions.getAlgorithm(options, name);
			boolean accepted = CheckOptions.typeAccepted(options, type);
			ParseResult result = file != null
					? DigestFileParser.parseDigestFile(file, entries, sources, type, verbose, messages, algorithm, gnu, bsd, accepted,
							suffixes, ignoreXmlNamespace, null)
					: DigestFileReader.checkUrl(url, entries, sources, type, verbose, messages, algorithm, gnu, bsd, urlCache, maxCacheSize,
							accepted, suffixes, ignoreXmlNamespace, null);
			// Any status other than 1 records the path as a digest file not read, with the
			// parser's message; the loop still goes on to the next file.
			if (result.getStatus() != 1)
				checkReport.addFailure(path, result.getMessage());
			// Each message is a two-element String array: the text, then the printer type.
			for (Object message : messages)
				print(((String[]) message)[0], ((String[]) message)[1]);
			messages.clear();
		}
		// each entry's alternates (other algorithms of the same file) are checked too
		Vector all = new Vector();
		// Alternates follow their main entry, so an entry that has SHA-256 and MD5 digests gives
		// two checks.
		for (Object entry : entries) {
			all.add(entry);
			Vector alternates = ((DigestEntry) entry).getAlternateEntries();
			if (alternates != null)
				all.addAll(alternates);
		}
		for (int i = 0; i < all.size() && !isCancelled(); i++) {
			DigestEntry entry = (DigestEntry) all.get(i);
			// An entry names either a local File or a VFS object; when both are set, the File is
			// used.
			Object target = entry.getFile() != null ? entry.getFile() : entry.getUrl();
			String path = target instanceof FileObject o ? VFSUtils.getDisplayURIUsernameOnly(o, null) : ((File) target).getAbsolutePath();
			progress("CHECKING", path, i, all.size());
			// A target that does not exist keeps the defaults below, MISSING with message
			// RESULT_2, and is never opened.
			boolean exists = target instanceof FileObject o ? VFSUtils.isFile(o, false) : ((File) target).isFile();
			int result = CheckReport.MISSING;
			String key = "RESULT_2";
			String error = "";
			if (exists) {
				try (InputStream in = io.openInput(target)) {
					Boolean matches = verify(entry, in);
					// verify returns null when no key is found; that case counts as DIFFER but
					// prints NO_KEY. Otherwise the key is RESULT_0 or RESULT_1, matching MATCH = 0
					// and DIFFER = 1.
					result = Boolean.TRUE.equals(matches) ? CheckReport.MATCH : CheckReport.DIFFER;
					key = matches == null ? "NO_KEY" : "RESULT_" + result;
				} catch (Exception e) {
					// A failure while opening or reading counts as DIFFER and is printed with the
					// exception message; String.valueOf turns a null message into the text "null".
					result = CheckReport.DIFFER;
					key = "ERROR";
					error = String.valueOf(e.getMessage());
				}
			}
			// Every entry is recorded, whatever its outcome, so the summary's entry count equals
			// the number of targets tried.
			checkReport.add(path, entry.getAlgorithm(), result);
			// Only MATCH lines go to the "out" stream; differing, missing and failed lines go to
			// "err".
			print(AppContext.getText(CheckTask.class, key).replace("%file%", path).replace("%algo%", entry.getAlgorithm())
					.replace("%error%", error), result == CheckReport.MATCH ? "out" : "err");
		}
		// The summary is printed last, also after a cancel, and reflects only the entries reached
		// before it.
		print(checkReport.getSummary(), checkReport.isSuccess() ? "out" : "err");
		// Clears the external tracker's text and bar once the task ends.
		if (tracker != null)
			tracker.setProgress("", 0, 0);
	}

	/** Whether the data matches the entry; null when no key of its signature is in the key ring. */
	private static Boolean verify(DigestEntry entry, InputStream data) throws Exception {
		// For PGPSIG the entry's digest text is the armored signature, checked against the
		// application's key ring.
		if (entry.getAlgorithm().equals("PGPSIG"))
			return PgpUtils.verify(entry.getDigest(), data, AppContext.getInstance().getKeyring());
		MessageDigest digest = DigestAlgorithms.getInstance(entry.getAlgorithm());
		// Reads in 64 KiB chunks, so large files are never held in memory at once.
		byte[] buffer = new byte[65536];
		int n;
		// The loop ends when read returns -1; InputStream.read does not return 0 for a non-empty
		// buffer, so it cannot stop early.
		while ((n = data.read(buffer)) > 0)
			digest.update(buffer, 0, n);
		// Compares the full arrays, so a stored digest of a different length counts as a mismatch.
		return MessageDigest.isEqual(digest.digest(), entry.getDigestBytes());
	}

	/**
	 * Fills %file% into the localized text and sends the same text and counts to both the dialog
	 * and the tracker.
	 */
	private void progress(String key, String path, int done, int total) {
		String text = AppContext.getText(CheckTask.class, key).replace("%file%", path);
		setProgress(text, done, total);
		if (tracker != null)
			tracker.setProgress(text, done, total);
	}

	/**
	 * The printer may be null, in which case output is dropped.
	 */
	private void print(String text, String type) {
		if (printer != null)
			printer.print(text, type);
	}
}
