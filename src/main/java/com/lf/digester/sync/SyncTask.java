/*
 * Runs a sync inside a task dialog in three phases. execute first builds, for each target set in
 * names order, a Vector of TransferItems by walking each source item against its destination, or
 * the other way round for sync up. It then shows the preview on the event thread when asked and
 * stops if the user declines. Otherwise it copies each item that is not SAME, unless listOnly is
 * set, and collects the written targets. Those go to generate, which runs GenerateTask and blocks
 * until it ends. Files are compared by size and then byte by byte, with the source read through
 * the shared cache.
 */
package com.lf.digester.sync;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.gui.TaskDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.options.Options;
import com.lf.commons.options.OptionsHelper;
import com.lf.commons.pgp.PgpKeyring;
import com.lf.commons.service.Service;
import com.lf.commons.service.data.DataSourceProvider;
import com.lf.commons.service.warning.WarningProvider;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.status.MessageType;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.util.OrderedMap;
import com.lf.digester.checksum2.GenerateTask;
import com.lf.digester.checksum2.OptionsWindow;
import com.lf.digester.core.AppContext;
import com.lf.digester.sync.model.TransferItem;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.Selectors;

/**
 * Synchronizes the source set with the selected target sets: lists the transfers of each set,
 * shows them in the transfer preview, copies what the user confirms, then has GenerateTask write
 * the digest files that the sync window's generate options ask for where files were copied.
 */
public class SyncTask extends TaskDialog {

	private final ImageIcon icon;
	/**
	 * The value arrays are indexed like names: destinations[i] belongs to the target set names[i].
	 */
	private final OrderedMap targetMap;
	private final String[] names;
	private final Options options;
	private final TaskPrinter printer;
	private final boolean preview;
	private final boolean listOnly;
	private final Options checkOptions;
	private final Options generateDefaults;
	private final TreeMap cache;
	private final long maxCacheSize;
	private final String templateName;
	/**
	 * Used only to print each set's TARGET line.
	 */
	private final Hashtable targetRoots;
	/**
	 * Items missing here fall back to the item string itself, which file() resolves through
	 * SyncWindow.resolve.
	 */
	private final Hashtable origins;
	private final boolean syncUp;
	private final String syncUpPath;

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Synchronize (%name%)"),
		@Translation(key = "START", text = "Synchronizing (template %template%):"),
		@Translation(key = "LISTING", text = "Listing %name%"),
		@Translation(key = "TARGET", text = "Target set %name%: %file%"),
		@Translation(key = "MISSING", text = "Not found: %file%"),
		@Translation(key = "KEPT", text = "Differs, not replaced: %file%"),
		@Translation(key = "COPIED", text = "Copied: %file% -> %target%"),
		@Translation(key = "FAILED", text = "Failed: %file% (%error%)"),
		@Translation(key = "CANCELLED", text = "Sync cancelled: nothing was transferred"),
		@Translation(key = "FINISHED", text = "Sync finished: %count% file(s) transferred")
	})
	private SyncTask(ImageIcon icon, String sourceName, OrderedMap targetMap, String[] names, Options options, TaskPrinter printer,
			boolean preview, boolean listOnly, Options checkOptions, Options generateDefaults, TreeMap cache, long maxCacheSize,
			String templateName, Hashtable targetRoots, Hashtable origins, boolean syncUp, String syncUpPath) {
		super(text("TITLE").replace("%name%", sourceName));
		this.icon = icon;
		this.targetMap = targetMap;
		this.names = names;
		this.options = options;
		this.printer = printer;
		this.preview = preview;
		this.listOnly = listOnly;
		this.checkOptions = checkOptions;
		this.generateDefaults = generateDefaults;
		this.cache = cache;
		this.maxCacheSize = maxCacheSize;
		this.templateName = templateName;
		this.targetRoots = targetRoots;
		this.origins = origins;
		this.syncUp = syncUp;
		this.syncUpPath = syncUpPath;
	}

	/**
	 * The sync of each source item (origins: item to File or FileObject) with its destinations in
	 * the target sets named in names (targetMap: item to destinations, in the order of names;
	 * targetRoots: name to destination). Results go to the printer (null: none); preview shows the
	 * transfers first; listOnly copies nothing. Sync up copies from the targets into the source
	 * set, or into syncUpPath when it is not blank. Sources are read through the cache (files up
	 * to maxCacheSize bytes). The data source, warnings and remote flag are not needed here.
	 */
	public static TaskHandle create(ImageIcon icon, String sourceName, OrderedMap targetMap, String[] names, Options options,
			TaskPrinter printer, boolean preview, boolean listOnly, Options checkOptions, DataSourceProvider dataSource,
			WarningProvider warnings, Options generateDefaults, TreeMap cache, long maxCacheSize, String templateName,
			boolean remoteSource, Hashtable targetRoots, Hashtable origins, boolean syncUp, String syncUpPath) {
		SyncTask task = new SyncTask(icon, sourceName, targetMap, names, options, printer, preview, listOnly, checkOptions,
				generateDefaults, cache, maxCacheSize, templateName, targetRoots, origins, syncUp, syncUpPath);
		// The icon is optional; without it the dialog keeps its default image.
		if (icon != null) task.setIconImage(icon.getImage());
		return task;
	}

	private static String text(String key) {
		return AppContext.getText(SyncTask.class, key);
	}

	/**
	 * With a null printer all output is dropped, though the status bar messages in execute are
	 * still shown.
	 */
	private void print(String message, Object file, String type) {
		if (printer != null) printer.print(message.replace("%file%", String.valueOf(file)), type);
	}

	@Override
	protected void execute() throws Exception {
		// A null template name prints as "null" through String.valueOf.
		print(text("START").replace("%template%", String.valueOf(templateName)), "", "out");
		Hashtable transfers = new Hashtable();
		for (int i = 0; i < names.length; i++) {
			setProgress(text("LISTING").replace("%name%", names[i]), i, names.length);
			print(text("TARGET").replace("%name%", names[i]), targetRoots.get(names[i]), "out");
			Vector list = new Vector();
			for (Enumeration keys = targetMap.keys(); keys.hasMoreElements();) {
				String item = (String) keys.nextElement();
				Object origin = origins.get(item);
				Object destination = ((Object[]) targetMap.get(item))[i];
				// Normal sync lists source to destination with mode 0. Sync up swaps the direction
				// with mode 1, writing either back into the origin or into syncUpPath.
				if (!syncUp) {
					list(origin != null ? origin : item, destination, 0, list);
				} else if (syncUpPath.isEmpty()) {
					list(destination, origin != null ? origin : item, 1, list);
				} else {
					// A folder item is written into syncUpPath itself, and a file item into
					// syncUpPath plus its name. For example, item "/data/a.txt" with syncUpPath
					// "/restore" becomes "/restore/a.txt".
					String into = SyncWindow.isFolder(origin) ? syncUpPath : SyncWindow.join(syncUpPath, SyncWindow.name(item));
					list(destination, SyncWindow.resolve(into), 1, list);
				}
			}
			transfers.put(names[i], list);
		}

		// A one-element array, so that the lambda run on the event thread can write the answer.
		boolean[] confirmed = { true };
		if (preview) {
			// invokeAndWait shows the preview on the event thread and blocks this method until the
			// user answers.
			SwingUtilities.invokeAndWait(() -> confirmed[0] = TransferPreviewPanel.showTransferDialog(transfers, this, names));
		}
		if (!confirmed[0]) {
			print(text("CANCELLED"), "", "out");
			AppContext.getInstance().getGuiMessages().getDialogHost().getStatusBar().showMessage(text("CANCELLED"), MessageType.DEFAULT, 5000);
			return;
		}

		// A LinkedHashSet keeps the copy order and counts a target written twice only once. Two
		// source items copied to the same destination add 1 to the FINISHED count.
		Set<Object> written = new LinkedHashSet<>();
		// With listOnly the whole copy loop is skipped, so written stays empty, generate returns
		// at once and FINISHED reports 0.
		for (int i = 0; i < names.length && !listOnly; i++) {
			Vector list = (Vector) transfers.get(names[i]);
			// Cancelling ends this inner loop. Each later target set's loop then ends at once too,
			// and generate returns because isCancelled is true.
			for (int j = 0; list != null && j < list.size() && !isCancelled(); j++) {
				TransferItem item = (TransferItem) list.get(j);
				// SAME items appear in the preview only and are not copied.
				if (item.getTransferType() == TransferItem.SAME) continue;
				setProgress(String.valueOf(item.getTarget()), j, list.size());
				try {
					// SELECT_SELF copies just this one file; folders were already expanded into
					// their files by list.
					file(item.getTarget()).copyFrom(file(item.getSource()), Selectors.SELECT_SELF);
					written.add(item.getTarget());
					print(text("COPIED").replace("%target%", String.valueOf(item.getTarget())), item.getSource(), "out");
				} catch (Exception e) {
					print(text("FAILED").replace("%error%", String.valueOf(e.getMessage())), item.getTarget(), "err");
				}
			}
		}
		generate(written);
		String finished = text("FINISHED").replace("%count%", String.valueOf(written.size()));
		print(finished, "", "out");
		AppContext.log(Level.INFO, finished);
		AppContext.getInstance().getGuiMessages().getDialogHost().getStatusBar().showMessage(finished, MessageType.SUCCESS, 5000);
	}

	/** Adds the transfers from a file or folder (File or FileObject) to its counterpart; null or missing ones are reported. */
	private void list(Object from, Object to, int mode, Vector list) throws Exception {
		// Walks a source tree recursively. It adds one TransferItem for each file that is missing
		// at the target or that differs there while overwriting is on.
		FileObject source = file(from), target = file(to);
		if (source == null || !source.exists() || target == null) {
			// The missing side is reported: `to` when the source exists but the target is null,
			// otherwise `from`.
			print(text("MISSING"), source != null && source.exists() ? to : from, "err");
			return;
		}
		if (source.isFolder()) {
			FileObject[] children = source.getChildren();
			// Sorting the children keeps the listing in a fixed order from run to run.
			Arrays.sort(children, VFSUtils.getFileObjectComparator());
			// Each child's counterpart is resolved by base name, even inside a target folder that
			// does not exist yet.
			for (FileObject child : children) list(child, target.resolveFile(child.getName().getBaseName()), mode, list);
			return;
		}
		// The refresh drops cached VFS state, so exists() reflects the target as it is now.
		target.refresh();
		int type = !target.exists() ? TransferItem.NEW : same(source, target) ? TransferItem.SAME : TransferItem.REPLACE;
		// Without checkBoxOverwrite a differing file is reported as KEPT and left out of the list,
		// so it is neither previewed nor copied.
		if (type == TransferItem.REPLACE && !options.getBoolean("checkBoxOverwrite", false)) print(text("KEPT"), local(target), "err");
		else list.add(new TransferItem(local(source), local(target), type, mode));
	}

	private boolean same(FileObject a, FileObject b) throws Exception {
		// Files of different size, or a target that is not a file, differ without either being
		// read.
		if (!b.isFile() || a.getContent().getSize() != b.getContent().getSize()) return false;
		try (InputStream x = VFSUtils.openCachedURL(a, cache, maxCacheSize); InputStream y = b.getContent().getInputStream()) {
			byte[] p = new byte[65536], q = new byte[65536];
			// Reads in 64 KiB blocks and needs the same number of bytes from the target. For
			// example, two files of 100000 bytes are compared as 65536 bytes and then 34464; the
			// next read returns 0, which ends the loop with true.
			for (int n; (n = x.readNBytes(p, 0, p.length)) > 0;) {
				if (y.readNBytes(q, 0, n) != n || !Arrays.equals(p, 0, n, q, 0, n)) return false;
			}
			return true;
		}
	}

	/** The FileObject of a File, path or FileObject (null stays null). */
	private static FileObject file(Object file) throws Exception {
		// A String becomes a File or FileObject through SyncWindow.resolve; when that gives null,
		// null is returned.
		if (file instanceof String path) file = SyncWindow.resolve(path);
		// A File is converted through the network manager; any other non-null value is cast to
		// FileObject.
		FileObject object = file instanceof File f ? VFSLibSettings.getManagerNetwork().toFileObject(f) : (FileObject) file;
		if (object != null) object.refresh();
		return object;
	}

	/** A local FileObject as a File. */
	private static Object local(FileObject file) throws Exception {
		// Local targets become Files, so that generate can sort the written items into local Files
		// and remote FileObjects.
		File local = GenerateTask.localFile(file);
		return local != null ? local : file;
	}

	/**
	 * Runs GenerateTask (and waits for it) on the files written but digest files, or on their
	 * folders when folder files are chosen, with the generate defaults and the window's choices,
	 * signing with the keys chosen in the Generate options window; digest files there are replaced.
	 */
	private void generate(Set<Object> written) throws Exception {
		Options o = new Options();
		// The window's options are copied over the generate defaults, so its choices win. The
		// forced checkBoxOverwrite then lets existing digest files be replaced.
		OptionsHelper.copy(generateDefaults, o);
		OptionsHelper.copy(options, o);
		o.set("checkBoxOverwrite", true);
		boolean folders = o.getBoolean("checkBoxGNUDir", false) || o.getBoolean("checkBoxBSDDir", false) || o.getBoolean("checkBoxXMLDir", false);
		boolean files = o.getBoolean("checkBoxGNUTarget", false) || o.getBoolean("checkBoxBSDTarget", false)
				|| o.getBoolean("checkBoxXMLTarget", false) || o.getBoolean("checkBoxPGPTarget", false);
		// Nothing runs when nothing was written, when no digest file kind is chosen, or when the
		// task was cancelled.
		if (written.isEmpty() || !(folders || files) || isCancelled()) return;
		Vector<File> local = new Vector<>();
		Vector<FileObject> remote = new Vector<>();
		Set<String> digestExtensions = GenerateTask.digestExtensions(o, checkOptions);
		for (Object item : written) {
			String name = item instanceof File f ? f.getName() : ((FileObject) item).getName().getBaseName();
			// When only per-file digests are written, copied digest files are skipped, so no
			// digest is made of a digest.
			if (!folders && GenerateTask.isDigestFile(name, digestExtensions)) continue;
			// With folder files each written item stands for its parent folder, and the contains
			// checks add each folder once. For example, /t/a.txt and /t/b.txt give the single
			// folder /t.
			Object file = !folders ? item : item instanceof File f ? f.getParentFile() : VFSUtils.getParent((FileObject) item);
			if (file instanceof File f && !local.contains(f)) local.add(f);
			else if (file instanceof FileObject f && !remote.contains(f)) remote.add(f);
		}
		if (local.isEmpty() && remote.isEmpty()) return;
		PgpKeyring keyring = AppContext.getInstance().getKeyring();
		List<KeyPairInformation> keys = new ArrayList<>();
		Hashtable passphrases = null;
		// Secret keys are gathered from every registered OptionsWindow and kept only when the
		// keyring knows their id; the passphrase map comes from the last window found.
		for (Service service : AppContext.getInstance().getGuiMessages().getDialogHost().findServices(OptionsWindow.class)) {
			OptionsWindow.KeyChoice choice = ((OptionsWindow) service).keyRing;
			for (KeyPairInformation key : choice.getSecretKeys()) {
				KeyPairInformation pair = keyring.findByKeyId(key.getKeyID());
				if (pair != null) keys.add(pair);
			}
			passphrases = choice.getKeyMap();
		}
		TaskHandle task = GenerateTask.create(icon, local.toArray(new File[0]), getTitle(), o, printer, null, printer != null, false,
				false, checkOptions, remote.toArray(new FileObject[0]), cache, maxCacheSize, null, keys.toArray(new KeyPairInformation[0]),
				passphrases, keyring, null);
		CountDownLatch done = new CountDownLatch(1);
		// The listener is added before the start so an early event is not missed; the first event
		// the handle delivers releases the wait.
		task.addListener(e -> done.countDown());
		task.getDialog().start(icon);
		// Blocks this task until GenerateTask signals, so FINISHED is printed after the digest
		// files.
		done.await();
	}
}
