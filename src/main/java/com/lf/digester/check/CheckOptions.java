package com.lf.digester.check;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.options.Options;
import com.lf.commons.service.Service;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.status.MessageType;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.OptionsPanel;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * The check options window: which digest kinds are checked, the algorithm of GNU lines in a file
 * whose extension names none, the extensions that mark each kind's digest files and the suffixes
 * stripped from a signature's name to find the signed file. The options persist in the program
 * settings under "CheckOptions.".
 */
public class CheckOptions extends OptionsPanel {

	/** File kinds as the parsers take them. */
	public static final int TYPE_HEX = 0, TYPE_XML = 1, TYPE_PGP = 3, TYPE_NONE = 100;

	private static final String PREFIX = "CheckOptions.";
	private static final String[] KINDS = { "gnu", "bsd", "xml", "pgp" };
	// the first three mark digest files of the kind at the same index of TYPES; extensions.hex marks
	// GNU and BSD lists, told apart by their lines
	private static final String[] TEXTS = { "extensions.hex", "extensions.xml", "extensions.pgp", "pgpSuffixes" };
	private static final int[] TYPES = { TYPE_HEX, TYPE_XML, TYPE_PGP };
	private static final Properties DEFAULTS = new Properties();
	static {
		for (String kind : KINDS) {
			DEFAULTS.setProperty(kind, "true");
		}
		DEFAULTS.setProperty("algorithm", "MD5");
		// each algorithm's extension, and the RIPEMD ones by their full names too (before "sha1")
		List<String> hex = new ArrayList<>(List.of(DigestAlgorithms.EXTENSIONS));
		for (String name : DigestAlgorithms.NAMES) {
			if (name.startsWith("RIPEMD")) {
				hex.add(hex.indexOf("sha1"), name.toLowerCase(Locale.ROOT));
			}
		}
		DEFAULTS.setProperty("extensions.hex", String.join(" ", hex));
		DEFAULTS.setProperty("extensions.xml", "xml");
		DEFAULTS.setProperty("extensions.pgp", "asc sig");
		DEFAULTS.setProperty("pgpSuffixes", ".asc .sig");
	}

	private final ServiceRegistry services;
	private final Options options = new Options();
	private final JCheckBox[] kindBoxes = new JCheckBox[KINDS.length];
	private final JTextField[] textFields = new JTextField[TEXTS.length];
	private final JComboBox<String> algorithmBox = new JComboBox<>(
			Arrays.stream(DigestAlgorithms.NAMES).map(DigestAlgorithms::bsdName).toArray(String[]::new));
	private JDialog window;

	public final JButton buttonCheck_I18N = button("buttonCheck_I18N", null, e -> checkSelection());

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Check Options"),
		@Translation(key = "KINDS", text = "Digest files checked"),
		@Translation(key = "gnu", text = "GNU lists"),
		@Translation(key = "bsd", text = "BSD lists"),
		@Translation(key = "xml", text = "XML digests"),
		@Translation(key = "pgp", text = "PGP signatures"),
		@Translation(key = "algorithm", text = "Algorithm of GNU lines:"),
		@Translation(key = "extensions.hex", text = "GNU/BSD extensions:"),
		@Translation(key = "extensions.xml", text = "XML extensions:"),
		@Translation(key = "extensions.pgp", text = "PGP extensions:"),
		@Translation(key = "pgpSuffixes", text = "Suffixes stripped from signatures:"),
		@Translation(key = "buttonCheck_I18N", text = "Check"),
		@Translation(key = "buttonClose_I18N", text = "Close"),
		@Translation(key = "NOTHING_TO_CHECK", text = "Only digest files, or files with a digest file beside them, can be checked: select them in the browser shown")
	})
	public CheckOptions(ServiceRegistry services) {
		super(new BorderLayout(5, 5), CheckOptions.class);
		this.services = services;
		options.putAll(DEFAULTS);
		CommonsApp.getSettings().forEach((key, value) -> {
			if (key.toString().startsWith(PREFIX)) {
				options.put(key.toString().substring(PREFIX.length()), value);
			}
		});

		JPanel kinds = titled(new JPanel(new FlowLayout(FlowLayout.LEFT)), "KINDS");
		for (int i = 0; i < KINDS.length; i++) {
			kindBoxes[i] = new JCheckBox(text(KINDS[i]), isOn(options, KINDS[i]));
			kindBoxes[i].addActionListener(e -> prepare());
			kinds.add(kindBoxes[i]);
		}
		add(kinds, BorderLayout.NORTH);

		JPanel form = new JPanel(new GridBagLayout());
		algorithmBox.setSelectedItem(DigestAlgorithms.bsdName(get(options, "algorithm")));
		algorithmBox.addActionListener(e -> prepare());
		addRow(form, "algorithm", algorithmBox);
		DocumentListener edited = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				prepare();
			}

			public void removeUpdate(DocumentEvent e) {
				prepare();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		for (int i = 0; i < TEXTS.length; i++) {
			textFields[i] = new JTextField(get(options, TEXTS[i]), 30);
			textFields[i].getDocument().addDocumentListener(edited);
			addRow(form, TEXTS[i], textFields[i]);
		}
		add(form, BorderLayout.CENTER);

		buttonCheck_I18N.setIcon(getIcon());
		JButton close = button("buttonClose_I18N", null, e -> window.setVisible(false));
		add(row(new FlowLayout(FlowLayout.RIGHT), buttonCheck_I18N, close), BorderLayout.SOUTH);
		AppContext.localize(this, CheckOptions.class);
		prepare();
	}

	private void addRow(JPanel form, String key, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = form.getComponentCount() / 2;
		form.add(new JLabel(text(key)), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		form.add(field, c);
	}

	/** Creates the window once and shows it. */
	public void showWindow() {
		window = dialog(window, getIcon());
		window.setVisible(true);
	}

	/** Takes the form's values into the options and the settings; Check is enabled while a kind is. */
	public void prepare() {
		for (int i = 0; i < KINDS.length; i++) {
			options.set(KINDS[i], kindBoxes[i].isSelected());
		}
		options.set("algorithm", algorithmBox.getSelectedItem());
		for (int i = 0; i < TEXTS.length; i++) {
			options.set(TEXTS[i], textFields[i].getText().trim());
		}
		options.forEach((key, value) -> CommonsApp.getSettings().put(PREFIX + key, value));
		buttonCheck_I18N.setEnabled(Arrays.stream(kindBoxes).anyMatch(JCheckBox::isSelected));
	}

	/** Checks the selection of the showing browser as its "Check File" menu item does. */
	private void checkSelection() {
		CheckMenu menu = new CheckMenu(this);
		JMenuItem[] items = null;
		Service[] found = services.findServices(FileBrowser.class);
		if (found.length > 0 && found[0].getComponent().isShowing()) {
			items = menu.buildFileMenuItems(((FileBrowser) found[0]).getSelectedFiles());
		} else {
			found = services.findServices(VfsBrowser.class);
			if (found.length > 0 && found[0].getComponent().isShowing())
				items = menu.buildFileObjectMenuItems(((VfsBrowser) found[0]).getSelection().getSelectedObjects());
		}
		if (items != null && items[0].isEnabled())
			items[0].doClick();
		else if (services.getStatusBar() != null)
			services.getStatusBar().showMessage(text("NOTHING_TO_CHECK"), MessageType.WARNING, 8000);
	}

	// --- the kind of a file, from the options (also given to CheckTask)

	static String get(Options options, String key) {
		return options.getProperty(key, DEFAULTS.getProperty(key));
	}

	static boolean isOn(Options options, String kind) {
		return Boolean.parseBoolean(get(options, kind));
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean listed(Options options, String key, String ext) {
		return !ext.isEmpty() && Arrays.asList(get(options, key).toLowerCase(Locale.ROOT).split("\\s+")).contains(ext);
	}

	/** TYPE_XML, TYPE_PGP, TYPE_HEX (GNU or BSD) by the name's extension, else TYPE_NONE. */
	static int getType(Options options, String name) {
		String ext = extension(name);
		if (listed(options, "extensions.xml", ext)) {
			return TYPE_XML;
		}
		if (listed(options, "extensions.pgp", ext)) {
			return TYPE_PGP;
		}
		return listed(options, "extensions.hex", ext) ? TYPE_HEX : TYPE_NONE;
	}

	/** Whether digest files of type are checked. */
	static boolean typeAccepted(Options options, int type) {
		return switch (type) {
			case TYPE_XML -> isOn(options, "xml");
			case TYPE_PGP -> isOn(options, "pgp");
			case TYPE_HEX -> isOn(options, "gnu") || isOn(options, "bsd");
			default -> true;
		};
	}

	/** The algorithm of a GNU list's lines: the one its extension names ("x.sha1"), else the option's. */
	static String getAlgorithm(Options options, String name) {
		String algorithm = DigestAlgorithms.bsdName(extension(name));
		return algorithm != null ? algorithm : get(options, "algorithm");
	}

	private List<String> enabledExtensions(boolean all) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < TYPES.length; i++) {
			if (all || typeAccepted(options, TYPES[i])) {
				for (String ext : get(options, TEXTS[i]).split("\\s+")) {
					if (!ext.isEmpty()) {
						list.add(ext);
					}
				}
			}
		}
		return list;
	}

	// --- what the menus and the start ask

	/** A digest file of a kind that is checked (of any kind with includeDisabled). */
	public boolean isCheckable(File file, boolean includeDisabled) {
		int type = getType(options, file.getName());
		return !file.isDirectory() && type != TYPE_NONE && (includeDisabled || typeAccepted(options, type));
	}

	public boolean isCheckableObject(FileObject file, boolean includeDisabled) {
		int type = getType(options, file.getName().getBaseName());
		return VFSUtils.isFile(file, true) && type != TYPE_NONE && (includeDisabled || typeAccepted(options, type));
	}

	/** A data file with a digest file beside it ("x.iso" with "x.iso.sha1"). */
	public boolean isAlternate(File file, boolean includeDisabled) {
		return file.isFile() && !digestFiles(file, includeDisabled).isEmpty();
	}

	private List<File> digestFiles(File file, boolean all) {
		List<File> found = new ArrayList<>();
		for (String ext : enabledExtensions(all)) {
			File digest = new File(file.getPath() + "." + ext);
			if (digest.isFile()) {
				found.add(digest);
			}
		}
		return found;
	}

	private List<FileObject> digestObjects(FileObject file) {
		List<FileObject> found = new ArrayList<>();
		FileObject parent = VFSUtils.getParent(file);
		for (String ext : enabledExtensions(false)) {
			FileObject digest = parent == null ? null : VFSUtils.getRelativeFileURL(null, parent, file.getName().getBaseName() + "." + ext);
			if (digest != null && VFSUtils.isFile(digest, false)) {
				found.add(digest);
			}
		}
		return found;
	}

	/** Each data file with digest files beside it is replaced by them; the others stay. */
	public File[] resolveFiles(File[] files) {
		return resolve(files, f -> isCheckable(f, false), f -> digestFiles(f, false)).toArray(new File[0]);
	}

	public FileObject[] resolveObjects(FileObject[] objects) {
		return resolve(objects, o -> isCheckableObject(o, false), this::digestObjects).toArray(FileObject.EMPTY_ARRAY);
	}

	private static <T> Set<T> resolve(T[] items, Predicate<T> checkable, Function<T, List<T>> digests) {
		Set<T> resolved = new LinkedHashSet<>();
		for (T item : items) {
			List<T> found = checkable.test(item) ? List.of() : digests.apply(item);
			if (found.isEmpty()) {
				resolved.add(item);
			} else {
				resolved.addAll(found);
			}
		}
		return resolved;
	}

	/** The resolved files that can be checked. */
	public File[] filterFiles(File[] files) {
		return Arrays.stream(resolveFiles(files)).filter(f -> isCheckable(f, false)).toArray(File[]::new);
	}

	public FileObject[] filterObjects(FileObject[] objects) {
		return Arrays.stream(resolveObjects(objects)).filter(o -> isCheckableObject(o, false)).toArray(FileObject[]::new);
	}

	public ImageIcon getIcon() {
		return IconRegistry.getInstance().getIcon(CheckOptions.class.getResource("/com/lf/digester/resource/check_16.png"));
	}

	public ServiceRegistry getServices() {
		return services;
	}

	public Options getOptions() {
		return options;
	}
}
