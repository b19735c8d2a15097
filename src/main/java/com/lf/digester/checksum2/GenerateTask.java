/*
 * Writes digest files for a selection of local files and VFS objects, or with Calculate Only
 * computes and lists the digests instead. execute walks the selection and sends files to generate
 * and folders to folder, which digests each child once and then writes the folder files from the
 * collected entries. targets turns the options into the files to write, digest computes every
 * chosen algorithm in one pass and adds PGP signatures, and write assembles each file in memory
 * before saving it. Passphrases typed while signing go into the shared passphrases table, so later
 * files and keys reuse them.
 */
package com.lf.digester.checksum2;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.gui.TaskDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.IoService;
import com.lf.commons.options.Options;
import com.lf.commons.pgp.PgpKeyring;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.commons.util.ByteUtils;
import com.lf.digester.checksum.XmlDigestParser;
import com.lf.digester.checksum.model.DigestEntry;
import com.lf.digester.compare.CompareDialog;
import com.lf.digester.core.AppContext;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.UriParser;
import org.bouncycastle.openpgp.PGPException;

/**
 * Writes digest files beside the selected files (GNU, BSD, XML, PGP signature) and folder files
 * beside the selected folders, or with Calculate Only prints the digests and offers to compare them.
 */
public class GenerateTask extends TaskDialog {

	/** Option keys beyond the window's controls. */
	public static final String CALCULATE_ONLY = "calculateOnly", ARMORED = "pgpArmored", KEYS = "pgpKeys";

	/**
	 * kind is GNU, BSD, XML or PGP; algorithm is set only for GNU and BSD, whose files hold one
	 * algorithm's hex digests; extension is the digest file's suffix without the dot.
	 */
	private record Target(String kind, String algorithm, String extension) {
	}

	/**
	 * Local part of the selection, turned into VFS objects in execute; may be null, as may
	 * objects.
	 */
	private final File[] files;
	private final FileObject[] objects;
	private final Options options;
	/**
	 * Its extension lists mark further files as digest files, so folder runs neither digest nor
	 * list them; may be null.
	 */
	private final Options checkOptions;
	/**
	 * Null unless results are printed, so every output path tests it first.
	 */
	private final TaskPrinter printer;
	private final boolean refresh;
	/**
	 * Cache and size limit go to VFSUtils.openCachedURL for every read of a data file, both for
	 * digesting and for signing.
	 */
	private final TreeMap cache;
	private final long maxCacheSize;
	/**
	 * Never null after the constructor; an empty array means nothing is signed.
	 */
	private final KeyPairInformation[] keys;
	/**
	 * Key id to passphrase; sign adds each passphrase typed at its prompt, so later keys with that
	 * id and later files reuse it.
	 */
	private final Hashtable passphrases;
	/**
	 * Chosen algorithm names in OptionsWindow.ALGORITHMS order; digest makes the first one an
	 * entry's primary digest.
	 */
	private final List<String> algorithms = new ArrayList<>();
	/**
	 * Entries of a Calculate Only run, shown in a dialog once execute ends.
	 */
	private final Vector calculated = new Vector();
	/**
	 * Count of digest files saved, reported by the finished message.
	 */
	private int written;

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Generate (%name%)"),
		@Translation(key = "WRITTEN", text = "Written: %file%"),
		@Translation(key = "EXISTS", text = "Exists, not replaced: %file%"),
		@Translation(key = "REMOVED", text = "Removed: %file%"),
		@Translation(key = "FAILED", text = "Failed: %file% (%error%)"),
		@Translation(key = "SIGNING_CANCELLED", text = "signing cancelled"),
		@Translation(key = "FINISHED", text = "Generate finished: %count% file(s) written"),
		@Translation(key = "PASSPHRASE", text = "Passphrase of %key%:"),
		@Translation(key = "CALCULATED", text = "Calculated Digests"),
		@Translation(key = "COMPARE", text = "Compare..."),
		@Translation(key = "CLOSE", text = "Close")
	})
	private GenerateTask(String name, File[] files, FileObject[] objects, Options options, Options checkOptions, TaskPrinter printer,
			boolean refresh, TreeMap cache, long maxCacheSize, KeyPairInformation[] keys, Hashtable passphrases) {
		// String.valueOf makes a null name show as "null" instead of failing the replace.
		super(text("TITLE").replace("%name%", String.valueOf(name)));
		this.files = files;
		this.objects = objects;
		this.options = options;
		this.checkOptions = checkOptions;
		this.printer = printer;
		this.refresh = refresh;
		this.cache = cache;
		this.maxCacheSize = maxCacheSize;
		// Empty defaults let the signing loops and the keys.length tests run without null checks.
		this.keys = keys == null ? new KeyPairInformation[0] : keys;
		this.passphrases = passphrases == null ? new Hashtable() : passphrases;
		// An algorithm counts only when its own check box is on, e.g. "checkBoxSHA256" for
		// "SHA-256".
		for (String id : OptionsWindow.ALGORITHMS) {
			if (on("checkBox" + OptionsWindow.key(id))) algorithms.add(id);
		}
	}

	/**
	 * The task over the selected files (local) or objects (VFS); keys sign and their passphrases
	 * (key id to text) are asked for when missing. The objects are read through the cache (files
	 * up to maxCacheSize bytes). refresh rewrites only the digest files that exist. The check
	 * options name the digest files besides those the options write. The browsers, key ring,
	 * connection and reserved are not needed here.
	 */
	public static TaskHandle create(ImageIcon icon, File[] files, String name, Options options, TaskPrinter printer,
			FileBrowser fileBrowser, boolean printResults, boolean reserved, boolean refresh, Options checkOptions,
			FileObject[] objects, TreeMap cache, long maxCacheSize, VfsBrowser vfsBrowser, KeyPairInformation[] keys,
			Hashtable passphrases, PgpKeyring keyring, VFSConnection connection) {
		// The printer is passed only when results are printed; otherwise the task runs silently
		// apart from prompts and dialogs.
		GenerateTask task = new GenerateTask(name, files, objects, options, checkOptions, printResults ? printer : null, refresh,
				cache, maxCacheSize, keys, passphrases);
		if (icon != null) task.setIconImage(icon.getImage());
		return task;
	}

	private static String text(String key) {
		return AppContext.getString(GenerateTask.class, key);
	}

	/**
	 * Missing boolean options count as off.
	 */
	private boolean on(String key) {
		return options.getBoolean(key, false);
	}

	/**
	 * Missing text options count as empty, and surrounding blanks are dropped.
	 */
	private String option(String key) {
		return options.getProperty(key, "").trim();
	}

	/** Prints the message with the file's path (URL when so chosen) for %file%. */
	private void print(String message, FileObject file, String type) {
		// The friendly URI is the fallback for remote schemes and for any failure below.
		String name = file.getName().getFriendlyURI();
		try {
			// The full URI wins when checkBoxURL is on; otherwise a local object shows its plain
			// file path.
			if (on("checkBoxURL")) name = file.getName().getURI();
			else if (localFile(file) != null) name = localFile(file).getPath();
		} catch (Exception e) {
			// the friendly URI
		}
		if (printer != null) printer.print(message.replace("%file%", name), type);
	}

	@Override
	protected void execute() throws Exception {
		// Files and objects are merged into one list so both go through the same VFS code.
		List<FileObject> selection = new ArrayList<>();
		if (files != null) {
			for (File file : files) selection.add(VFSLibSettings.getManagerNetwork().toFileObject(file));
		}
		if (objects != null) selection.addAll(Arrays.asList(objects));
		// Cancelling stops before the next item; the item in progress still finishes its own
		// checks.
		for (int i = 0; i < selection.size() && !isCancelled(); i++) {
			FileObject item = selection.get(i);
			setProgress(item.getName().getBaseName(), i, selection.size());
			// Refreshed so isFolder and the later exists and children calls see the current state,
			// not cached data.
			item.refresh();
			if (item.isFolder()) folder(item);
			else generate(item, false);
		}
		// Calculate Only writes nothing, so its run has no finished count.
		if (printer != null && !on(CALCULATE_ONLY)) printer.print(text("FINISHED").replace("%count%", String.valueOf(written)), "out");
		// The dialog is built on the event thread, after all entries are collected.
		if (!calculated.isEmpty()) SwingUtilities.invokeLater(this::showCalculated);
	}

	/** The digest files of one data file (or of a folder's files) that the options ask for. */
	private List<Target> targets(boolean folder) {
		// Example: with one algorithm whose field holds "sha256", GNU and XML on and PGP off, a
		// file gets a GNU target with that algorithm and extension and an XML target with the XML
		// extension.
		List<Target> targets = new ArrayList<>();
		// The same option names serve files ("Target") and folder files ("Dir").
		String suffix = folder ? "Dir" : "Target";
		for (String id : algorithms) {
			// GNU is tested first, so with both GNU and BSD on each algorithm gets only a GNU
			// file; with neither on it gets no hex file.
			String kind = on("checkBoxGNU" + suffix) ? "GNU" : on("checkBoxBSD" + suffix) ? "BSD" : null;
			if (kind != null) targets.add(new Target(kind, id, option("textField" + OptionsWindow.key(id))));
		}
		if (on("checkBoxXML" + suffix)) targets.add(new Target("XML", null, option("textFieldXMLExtension")));
		// Signatures are written only beside single files, and only when a key was given.
		if (!folder && on("checkBoxPGPTarget") && keys.length > 0) targets.add(new Target("PGP", null, option("textFieldPGPExtension")));
		// A blank extension drops its target, so an algorithm with an empty field writes no file.
		targets.removeIf(t -> t.extension().isEmpty());
		return targets;
	}

	/** The file beside data named data's name, '.' and ext; for a null ext, the one named without data's extension. */
	private static FileObject sibling(FileObject data, String ext) throws Exception {
		// Examples: data "a.txt" with ext "sha256" gives "a.txt.sha256"; data "a.txt.sha256" with
		// a null ext gives "a.txt". A null ext needs a dot in the name, which isDigestFile
		// guarantees for its callers.
		String name = data.getName().getBaseName();
		FileObject file = data.getParent().resolveFile(ext != null ? name + "." + ext : name.substring(0, name.lastIndexOf('.')));
		// Refreshed so the exists calls of the callers see the current state.
		file.refresh();
		return file;
	}

	/** Whether target may be written: refresh writes existing files only, else an existing one only with overwrite. */
	private boolean writable(FileObject target) throws Exception {
		// Refresh skips missing files silently; only a normal run reports the ones it keeps.
		if (refresh) return target.exists();
		if (target.exists() && !on("checkBoxOverwrite")) {
			print(text("EXISTS"), target, "err");
			return false;
		}
		return true;
	}

	/** Writes data's digest files; returns its digests when they were computed or needed. */
	private DigestEntry generate(FileObject data, boolean needed) throws Exception {
		// Computed lazily, at most once per file, and shared by all its targets.
		DigestEntry entry = null;
		try {
			// Each digest is printed as "ALGORITHM (name) = value", with the primary first and
			// then its alternates.
			if (on(CALCULATE_ONLY)) {
				entry = digest(data);
				calculated.add(entry);
				for (DigestEntry e : all(entry)) out(e.getAlgorithm() + " (" + name(data) + ") = " + e.getDigest());
				return entry;
			}
			if (refresh && on("checkBoxRefreshRemoveOther")) removeOther(data, false);
			for (Target t : targets(false)) {
				FileObject target = sibling(data, t.extension());
				if (!writable(target)) continue;
				// A PGP target signs the data itself, so a run with only a PGP target never
				// computes the hex digests.
				if (entry == null && !t.kind().equals("PGP")) entry = digest(data);
				// A single file's digest files list only its decoded base name.
				write(target, t, data.getName().getBaseName(), new String[] { name(data) }, entry == null ? null : List.of(entry), data);
			}
			// Folders need the entries of all children for their folder files, even when no file
			// target wrote one.
			if (entry == null && needed) entry = digest(data);
		} catch (Exception e) {
			// The failure is printed and logged, and the selection goes on; a null return tells
			// folder that this child has no entry.
			fail(data, e);
		}
		return entry;
	}

	/** Writes the digest files of the folder's files and the folder files beside the folder. */
	private void folder(FileObject folder) throws Exception {
		// Digest file extensions mark children that are listed, not digested.
		Set<String> extensions = digestExtensions(options, checkOptions);
		List<FileObject> children = new ArrayList<>();
		for (FileObject child : folder.getChildren()) {
			child.refresh();
			// Subfolders are skipped, not descended into.
			if (!child.isFile()) continue;
			if (!isDigestFile(child.getName().getBaseName(), extensions)) children.add(child);
			else if (refresh && on("checkBoxRefreshRemoveArtifacts") && !sibling(child, null).exists()) remove(child);
		}
		// Sorted by base name so the lines of the folder files come in a stable order.
		children.sort(Comparator.comparing(c -> c.getName().getBaseName()));
		if (refresh && on("checkBoxRefreshRemoveOther")) removeOther(folder, true);
		List<Target> dirTargets = new ArrayList<>();
		List<FileObject> dirFiles = new ArrayList<>();
		// Folder targets are chosen before the children are digested, so generate knows whether
		// their entries are needed.
		if (!on(CALCULATE_ONLY)) {
			for (Target t : targets(true)) {
				FileObject target = sibling(folder, t.extension());
				if (writable(target)) {
					dirTargets.add(t);
					dirFiles.add(target);
				}
			}
		}
		List<DigestEntry> entries = new ArrayList<>();
		String[] names = new String[children.size()];
		for (int i = 0; i < names.length && !isCancelled(); i++) {
			entries.add(generate(children.get(i), !dirTargets.isEmpty()));
			// Folder file names are relative to the folder's parent, e.g. "docs/a.txt" for child
			// "a.txt" of folder "docs".
			names[i] = name(folder) + "/" + name(children.get(i));
		}
		// One failed or missing entry, or a cancel, leaves the folder files unwritten, so they
		// never list part of the folder.
		if (entries.contains(null) || isCancelled()) return;
		for (int i = 0; i < dirTargets.size(); i++) {
			try {
				// A null data file makes write produce the folder form of the XML.
				write(dirFiles.get(i), dirTargets.get(i), folder.getName().getBaseName(), names, entries, null);
			} catch (Exception e) {
				fail(dirFiles.get(i), e);
			}
		}
	}

	/** The extensions of digest files, which are no data files: those the options write and the check options read. */
	public static Set<String> digestExtensions(Options options, Options checkOptions) {
		// The union of every configured extension; duplicates collapse in the set.
		Set<String> extensions = new HashSet<>();
		for (String id : OptionsWindow.ALGORITHMS) extensions.add(options.getProperty("textField" + OptionsWindow.key(id), "").trim());
		extensions.add(options.getProperty("textFieldXMLExtension", "").trim());
		extensions.add(options.getProperty("textFieldPGPExtension", "").trim());
		for (String key : new String[] { "extensions.hex", "extensions.xml", "extensions.pgp" }) {
			// Each check option is a whitespace-separated list; a missing key splits to one empty
			// string.
			extensions.addAll(Arrays.asList(checkOptions == null ? new String[0] : checkOptions.getProperty(key, "").split("\\s+")));
		}
		// Blank fields and missing lists leave "", which would otherwise match names ending in a
		// dot.
		extensions.remove("");
		return extensions;
	}

	/** Whether the file named name has one of the digest files' extensions. */
	public static boolean isDigestFile(String name, Set<String> extensions) {
		// Only the part after the last dot counts, e.g. "a.txt.sha256" gives "sha256"; a name
		// without a dot or with only a leading one, such as ".sha256", is no digest file.
		int dot = name.lastIndexOf('.');
		return dot > 0 && extensions.contains(name.substring(dot + 1));
	}

	/** The File of a local object, else null. */
	public static File localFile(FileObject object) throws FileSystemException {
		// The decoded path turns escapes such as "%20" back into the characters of the local name.
		return "file".equals(object.getName().getScheme()) ? new File(object.getName().getPathDecoded()) : null;
	}

	/** Removes the digest files beside data (a file or a folder) that no chosen target writes. */
	private void removeOther(FileObject data, boolean folder) throws Exception {
		// Example: when the chosen targets write only the XML extension, an existing sibling with
		// any other known digest extension is deleted.
		Set<String> kept = new HashSet<>();
		for (Target t : targets(folder)) kept.add(t.extension());
		for (String ext : digestExtensions(options, checkOptions)) {
			FileObject other = sibling(data, ext);
			if (!kept.contains(ext) && other.exists()) remove(other);
		}
	}

	private void remove(FileObject file) throws Exception {
		// The removal is printed only after the delete call returns without an exception.
		file.delete();
		print(text("REMOVED"), file, "out");
	}

	private void write(FileObject target, Target t, String targetName, String[] names, List<DigestEntry> entries, FileObject data)
			throws Exception {
		// The whole content is built in memory, and signing happens before the target is opened,
		// so a cancelled passphrase leaves an existing file untouched.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder text = new StringBuilder();
		// Only GNU and BSD targets have an algorithm, so only they get one line per listed name,
		// in names order.
		for (int i = 0; t.algorithm() != null && i < names.length; i++) {
			String hex = find(entries.get(i), t.algorithm());
			// GNU line: the hex digest, " *" and the name; BSD line: the algorithm's BSD name, "
			// (name) = " and the hex digest.
			if (t.kind().equals("GNU")) text.append(hex).append(" *").append(names[i]).append('\n');
			else if (t.kind().equals("BSD")) text.append(DigestAlgorithms.bsdName(t.algorithm())).append(" (").append(names[i]).append(") = ").append(hex).append('\n');
		}
		// The form argument is 1 for a single file and 2 for a folder file; the target name is
		// decoded before it goes into the XML.
		if (t.kind().equals("XML")) text.append(XmlDigestParser.toXml(data != null ? 1 : 2, UriParser.decode(targetName), names, new Vector(entries)));
		bytes.write(text.toString().getBytes(StandardCharsets.UTF_8));
		if (t.kind().equals("PGP")) {
			// One detached signature per key, appended in keys order; armored unless the ARMORED
			// option is false.
			for (KeyPairInformation key : keys) bytes.write(sign(key, data, options.getBoolean(ARMORED, true)));
		}
		try (OutputStream out = IoService.getDefault().openOutput(target)) {
			bytes.writeTo(out);
		}
		// Counted only after the stream closes without an exception.
		written++;
		print(text("WRITTEN"), target, "out");
	}

	/** The hex digest of algorithm in entry or its alternates. */
	private static String find(DigestEntry entry, String algorithm) {
		// The primary digest is checked first, then the alternates in order; the first matching
		// algorithm wins.
		for (DigestEntry e : all(entry)) {
			if (e.getAlgorithm().equals(algorithm)) return e.getDigest();
		}
		return null;
	}

	private static List<DigestEntry> all(DigestEntry entry) {
		// A new list, so adding the alternates leaves the entry's own vector unchanged.
		List<DigestEntry> all = new ArrayList<>(List.of(entry));
		if (entry.getAlternateEntries() != null) all.addAll(entry.getAlternateEntries());
		return all;
	}

	/** The chosen digests of data (the first the entry, the others its alternates), with signatures for XML or Calculate Only. */
	private DigestEntry digest(FileObject data) throws Exception {
		// Signatures are needed only where they are shown or stored as entries: the Calculate Only
		// list and XML files.
		boolean signed = on(CALCULATE_ONLY) || on("checkBoxXMLTarget") || on("checkBoxXMLDir");
		MessageDigest[] digests = new MessageDigest[algorithms.size()];
		// Fresh digest objects for each file, since digest() resets them after each result.
		for (int i = 0; i < digests.length; i++) digests[i] = DigestAlgorithms.getInstance(algorithms.get(i));
		long start = System.currentTimeMillis();
		try (InputStream in = VFSUtils.openCachedURL(data, cache, maxCacheSize)) {
			byte[] buffer = new byte[65536];
			// One pass over the stream feeds every algorithm, reading 64 KiB blocks until end of
			// stream or cancel.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled();) {
				for (MessageDigest d : digests) d.update(buffer, 0, n);
			}
		}
		long time = System.currentTimeMillis() - start;
		File file = localFile(data);
		// With the entry-size option on the size is -1, the DigestEntry value for "not given"; the
		// timestamp option below works the same way.
		long size = on("checkBoxEntrySizeXML") ? -1L : data.getContent().getSize();
		long modified = on("checkBoxEntryTimestampXML") ? -1L : data.getContent().getLastModifiedTime();
		Vector entries = new Vector();
		for (int i = 0; i < digests.length; i++) {
			byte[] bytes = digests[i].digest();
			entries.add(new DigestEntry(file, data, algorithms.get(i), bytes, ByteUtils.toHex(bytes), time, 1, "", null, size, modified));
		}
		// Signatures made here are always armored so that they can be kept as text entries.
		for (int i = 0; signed && i < keys.length; i++) {
			byte[] sig = sign(keys[i], data, true);
			entries.add(new DigestEntry(file, data, "PGPSIG", sig, new String(sig, StandardCharsets.US_ASCII).trim(), time, 1, "", null, size, modified));
		}
		// The first entry becomes the primary, the rest its alternates; a lone entry is returned
		// as is, with null alternates. At least one algorithm or key must be chosen, else the
		// empty vector's remove(0) throws and the caller reports the file as failed.
		DigestEntry first = (DigestEntry) entries.remove(0);
		return entries.isEmpty() ? first : new DigestEntry(file, data, first.getAlgorithm(), first.getDigestBytes(), first.getDigest(),
				time, 1, "", entries, size, modified);
	}

	/** A detached signature of data; asks for the passphrase while the one known does not open the key. */
	private byte[] sign(KeyPairInformation key, FileObject data, boolean armored) throws Exception {
		while (true) {
			// A null passphrase is passed when none is known yet, so the first try may fail and
			// prompt.
			String passphrase = (String) passphrases.get(key.getKeyID());
			// A new stream is opened for each try, since a failed try has already consumed the
			// previous one.
			try (InputStream in = VFSUtils.openCachedURL(data, cache, maxCacheSize)) {
				return PgpUtils.sign(key, passphrase == null ? null : passphrase.toCharArray(), in, armored);
			} catch (PGPException e) {
				JPasswordField field = new JPasswordField();
				String question = text("PASSPHRASE").replace("%key%", key.getUserIDs()[0]);
				// An array, because the lambda below cannot assign a local variable; it defaults
				// to cancel.
				int[] answer = { JOptionPane.CANCEL_OPTION };
				// invokeAndWait blocks the task until the user answers; it must not be called on
				// the event thread itself.
				SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(this, new Object[] { question, field },
						getTitle(), JOptionPane.OK_CANCEL_OPTION));
				// Any answer but OK, including closing the dialog, ends signing; generate and
				// folder catch the exception and report the file as failed.
				if (answer[0] != JOptionPane.OK_OPTION) throw new PGPException(text("SIGNING_CANCELLED"));
				// Stored under the key id, so the next try and later files use it.
				passphrases.put(key.getKeyID(), new String(field.getPassword()));
			}
		}
	}

	/** The decoded base name. */
	private static String name(FileObject file) throws Exception {
		// Example: "my%20file.txt" gives "my file.txt".
		return UriParser.decode(file.getName().getBaseName());
	}

	private void out(String line) {
		if (printer != null) printer.print(line, "out");
	}

	private void fail(FileObject file, Exception e) {
		// String.valueOf shows "null" for an exception without a message.
		String message = text("FAILED").replace("%error%", String.valueOf(e.getMessage()));
		print(message, file, "err");
		// The log gets the friendly URI, independent of the URL option that print follows.
		AppContext.log(java.util.logging.Level.WARNING, message.replace("%file%", file.getName().getFriendlyURI()));
	}

	/** The calculated digests, one of which can be compared with a value the user gives. */
	private void showCalculated() {
		JDialog dialog = new JDialog(getOwner(), text("CALCULATED"));
		dialog.setName("GenerateCalculated");
		List<DigestEntry> entries = new ArrayList<>();
		List<String> lines = new ArrayList<>();
		for (Object o : calculated) {
			for (DigestEntry e : all((DigestEntry) o)) {
				entries.add(e);
				// entries and lines stay parallel, so a list index picks its entry; whitespace
				// runs, such as an armored signature's line breaks, collapse to one space so each
				// digest fits one row.
				lines.add(e.getUrl().getName().getBaseName() + "  " + e.getAlgorithm() + "  " + e.getDigest().replaceAll("\\s+", " "));
			}
		}
		JList<String> list = new JList<>(lines.toArray(new String[0]));
		// The first row starts selected; execute shows the dialog only when at least one entry
		// exists.
		list.setSelectedIndex(0);
		JButton compare = new JButton(text("COMPARE"));
		compare.addActionListener(e -> {
			CompareDialog viewer = CompareDialog.createFor(dialog);
			// With no selection the index is -1, and Math.max falls back to the first entry.
			viewer.setReferenceDigest(entries.get(Math.max(0, list.getSelectedIndex())));
			viewer.bindCloseKey(KeyEvent.VK_ESCAPE);
			// The compare dialog is registered as a unit only for the duration of its showDialog
			// call.
			AppContext.registerUnit("CompareDialog", viewer);
			viewer.showDialog();
			AppContext.unregisterUnit("CompareDialog");
		});
		JButton close = new JButton(text("CLOSE"));
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(compare);
		buttons.add(close);
		dialog.getContentPane().add(new JScrollPane(list));
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(600, 220);
		dialog.setLocationRelativeTo(getOwner());
		dialog.setVisible(true);
	}
}
