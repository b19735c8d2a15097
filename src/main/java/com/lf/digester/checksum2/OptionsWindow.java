/*
 * Holds the Generate options panel: algorithm boxes with extension fields, digest file kinds,
 * signing keys with a passphrase field, and general options, whose control names are the option
 * keys GenerateTask reads. Every check box change runs updateState, which enables the action
 * buttons only when the options would write something and saves the controls into the current
 * template; the applying flag suppresses this while a template is being shown. single,
 * getAlgorithmOptions and getKeyOptions derive one-shot options for a single menu choice from the
 * current controls, turning every other algorithm and file kind off.
 */
package com.lf.digester.checksum2;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.crypto.digest.DigestAlgorithms;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.options.Options;
import com.lf.commons.options.OptionsHelper;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.swing.templates.TemplateEditor;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.OptionsPanel;
import com.lf.digester.core.TemplateTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Generate options window: which algorithms (each with its extension), which digest files,
 * which secret keys sign, and the templates that keep these choices. OptionsWindowListener handles
 * its controls; ChecksumMenu reads its options for each menu choice.
 */
public class OptionsWindow extends OptionsPanel {

	/** The algorithms as the menu names them; their option keys drop the '-' ("checkBoxSHA1"). */
	public static final String[] ALGORITHMS = DigestAlgorithms.NAMES;
	/**
	 * Passed to TemplateTable as the prefix of its stored templates.
	 */
	private static final String PREFIX = "OptionsWindow.";
	/**
	 * The file kind and refresh boxes that single turns off before it sets the one kind a menu
	 * choice writes.
	 */
	private static final String[] TARGETS = { "checkBoxGNUTarget", "checkBoxBSDTarget", "checkBoxXMLTarget", "checkBoxPGPTarget",
			"checkBoxGNUDir", "checkBoxBSDDir", "checkBoxXMLDir", "checkBoxRefreshRemoveOther", "checkBoxRefreshRemoveArtifacts" };

	/** The host's services. */
	public static class Host {
		public final ServiceRegistry services;

		Host(ServiceRegistry services) {
			this.services = services;
		}
	}

	/** The secret keys chosen to sign with, and the passphrases typed for keys (key id to text). */
	public static class KeyChoice {
		/**
		 * Filled by the passphrase field's listener; getKeyTable hands it out.
		 */
		private final Hashtable keyMap = new Hashtable();
		/**
		 * Replaced whole on each key list selection change; empty until keys are chosen.
		 */
		private KeyPairInformation[] secretKeys = {};

		public Hashtable getKeyMap() {
			return keyMap;
		}

		public KeyPairInformation[] getSecretKeys() {
			return secretKeys;
		}
	}

	/** The templates by name, kept in the program's settings; the sync window loads them too. */
	public static class TemplateStore {
		public final Options defaults = new Options();
		public String currentName;
		/**
		 * The supplier reads currentName at call time, so renaming the current template needs no
		 * new table.
		 */
		public final TemplateTable map = new TemplateTable(PREFIX, () -> currentName);

		/** A copy of the named template; null when there is none, or the defaults when orDefaults. */
		public Options load(String name, boolean orDefaults) {
			// A null name skips the lookup and behaves like a missing template.
			Options template = name == null ? null : (Options) map.get(name);
			if (template == null && !orDefaults) {
				return null;
			}
			// A new Options filled by OptionsHelper.copy is returned, never the stored template or
			// the defaults object itself.
			Options copy = new Options();
			OptionsHelper.copy(template != null ? template : defaults, copy);
			return copy;
		}

		public Options getDefaults() {
			return defaults;
		}
	}

	public final Host host;
	public final TemplateStore templates = new TemplateStore();
	public final KeyChoice keyRing = new KeyChoice();
	public final TemplateEditor templateBox = new TemplateEditor();
	/** The window, once shown. */
	public JDialog window;

	/**
	 * Declared before the controls, since field initializers run in order and the boxes and
	 * buttons below register this listener.
	 */
	private final OptionsWindowListener listener = new OptionsWindowListener(this);
	private final JTextField textFieldXMLExtension = new JTextField(5);
	private final JTextField textFieldPGPExtension = new JTextField(5);
	private final DefaultListModel<KeyPairInformation> keyModel = new DefaultListModel<>();
	private final JList<KeyPairInformation> keyList = new JList<>(keyModel);
	private final JPasswordField passphraseField = new JPasswordField(12);
	/**
	 * While true, updateState does nothing, so showing a template control by control cannot save a
	 * half-set template.
	 */
	private boolean applying = true; // until the first template shows

	/**
	 * Each box's name is its option key; the _I18N field names are not.
	 */
	public final JCheckBox checkBoxGNUTarget_I18N = box("checkBoxGNUTarget");
	public final JCheckBox checkBoxBSDTarget_I18N = box("checkBoxBSDTarget");
	public final JCheckBox checkBoxXMLTarget_I18N = box("checkBoxXMLTarget");
	public final JCheckBox checkBoxPGPTarget_I18N = box("checkBoxPGPTarget");
	public final JCheckBox checkBoxGNUDir_I18N = box("checkBoxGNUDir");
	public final JCheckBox checkBoxBSDDir_I18N = box("checkBoxBSDDir");
	public final JCheckBox checkBoxXMLDir_I18N = box("checkBoxXMLDir");
	public final JCheckBox checkBoxURL_I18N = box("checkBoxURL");
	public final JCheckBox checkBoxOverwrite_I18N = box("checkBoxOverwrite");
	public final JCheckBox checkBoxRefreshRemoveOther_I18N = box("checkBoxRefreshRemoveOther");
	public final JCheckBox checkBoxRefreshRemoveArtifacts_I18N = box("checkBoxRefreshRemoveArtifacts");
	/**
	 * The buttons' commands ("generate", "refresh", "close", "cancel") are handled by the
	 * listener.
	 */
	public final JButton buttonGenerate_I18N = button("buttonGenerate_I18N", "generate", listener);
	public final JButton buttonRefresh_I18N = button("buttonRefresh_I18N", "refresh", listener);
	public final JButton buttonCLIArgs_I18N = new JButton();
	public final JButton buttonAnt_I18N = new JButton();
	public final JButton closeButton = button("closeButton_I18N", "close", listener);
	/** Not shown: Escape presses it. */
	public final JButton cancelButton = button("cancelButton", "cancel", listener);

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Generate Options"),
		@Translation(key = "TEMPLATES", text = "Template"),
		@Translation(key = "ALGORITHMS", text = "Algorithms and extensions"),
		@Translation(key = "FILES", text = "Digest files (beside each file; folder files beside each folder)"),
		@Translation(key = "KEYS", text = "Sign with"),
		@Translation(key = "PASSPHRASE", text = "Passphrase of the selected keys:"),
		@Translation(key = "OPTIONS", text = "Options"),
		@Translation(key = "checkBoxGNUTarget_I18N", text = "GNU file"),
		@Translation(key = "checkBoxBSDTarget_I18N", text = "BSD file"),
		@Translation(key = "checkBoxXMLTarget_I18N", text = "XML file"),
		@Translation(key = "checkBoxPGPTarget_I18N", text = "PGP signature"),
		@Translation(key = "checkBoxGNUDir_I18N", text = "GNU folder file"),
		@Translation(key = "checkBoxBSDDir_I18N", text = "BSD folder file"),
		@Translation(key = "checkBoxXMLDir_I18N", text = "XML folder file"),
		@Translation(key = "labelXMLExtension_I18N", text = "XML extension"),
		@Translation(key = "labelPGPExtension_I18N", text = "PGP extension"),
		@Translation(key = "checkBoxURL_I18N", text = "Show URLs in the output"),
		@Translation(key = "checkBoxOverwrite_I18N", text = "Replace existing digest files"),
		@Translation(key = "checkBoxRefreshRemoveOther_I18N", text = "Refresh removes other algorithms' files"),
		@Translation(key = "checkBoxRefreshRemoveArtifacts_I18N", text = "Refresh removes files of missing files"),
		@Translation(key = "buttonGenerate_I18N", text = "Generate"),
		@Translation(key = "buttonRefresh_I18N", text = "Refresh"),
		@Translation(key = "buttonCLIArgs_I18N", text = "CLI Arguments"),
		@Translation(key = "buttonAnt_I18N", text = "Ant"),
		@Translation(key = "closeButton_I18N", text = "Close"),
		@Translation(key = "FOR_GENERATE", text = "For Generate"),
		@Translation(key = "FOR_REFRESH", text = "For Refresh"),
		@Translation(key = "CLI_ARGS_BORDERTITLE", text = "Command line arguments"),
		@Translation(key = "CLI_ARGS_TITLE_GENERATE", text = "CLI Arguments: Generate"),
		@Translation(key = "CLI_ARGS_TITLE_REFRESH", text = "CLI Arguments: Refresh"),
		@Translation(key = "CLI_ARGS_CLOSE", text = "Close"),
		@Translation(key = "ANT_BORDERTITLE", text = "Ant script"),
		@Translation(key = "ANT_TITLE_GENERATE", text = "Ant Script: Generate"),
		@Translation(key = "ANT_TITLE_REFRESH", text = "Ant Script: Refresh"),
		@Translation(key = "ANT_CLOSE", text = "Close")
	})
	public OptionsWindow(ServiceRegistry services) {
		// The field initializers have run by now, so the target and option boxes already exist.
		super(new BorderLayout(5, 5), OptionsWindow.class);
		host = new Host(services);
		Options d = templates.defaults;
		for (int i = 0; i < ALGORITHMS.length; i++) {
			// By default only the third algorithm is on; each extension comes from
			// DigestAlgorithms.EXTENSIONS at the same index as its name.
			d.set("checkBox" + key(ALGORITHMS[i]), i == 2);
			d.set("textField" + key(ALGORITHMS[i]), DigestAlgorithms.EXTENSIONS[i]);
		}
		for (String name : boxes.keySet()) {
			// Every box registered so far starts off except the GNU file box.
			d.set(name, name.equals("checkBoxGNUTarget"));
		}
		d.set("textFieldXMLExtension", "xml");
		d.set("textFieldPGPExtension", "asc");
		// map.read gets the defaults, and its result becomes the current template name.
		templates.currentName = templates.map.read(d);

		// Four columns give two algorithms per row, each as a box followed by its extension field.
		JPanel algorithms = titled(new JPanel(new GridLayout(0, 4, 4, 2)), "ALGORITHMS");
		for (int i = 0; i < ALGORITHMS.length; i++) {
			JCheckBox box = box("checkBox" + key(ALGORITHMS[i]));
			box.setText(ALGORITHMS[i]);
			algorithms.add(box);
			algorithms.add(field(new JTextField(6), "textField" + key(ALGORITHMS[i]), listener));
		}
		// Seven boxes and the empty label fill two rows of four, so the two extension label and
		// field pairs start the third row.
		JPanel files = titled(row(new GridLayout(0, 4, 4, 2), checkBoxGNUTarget_I18N, checkBoxBSDTarget_I18N, checkBoxXMLTarget_I18N,
				checkBoxPGPTarget_I18N, checkBoxGNUDir_I18N, checkBoxBSDDir_I18N, checkBoxXMLDir_I18N, new JLabel(),
				label("labelXMLExtension_I18N"), field(textFieldXMLExtension, "textFieldXMLExtension", listener),
				label("labelPGPExtension_I18N"), field(textFieldPGPExtension, "textFieldPGPExtension", listener)), "FILES");

		JPanel keys = titled(new JPanel(new BorderLayout(5, 2)), "KEYS");
		keyList.setVisibleRowCount(3);
		keyList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int i, boolean selected, boolean focus) {
				KeyPairInformation key = (KeyPairInformation) value;
				// Shown as the first user id and the key id, e.g. "Name (0x1A2B3C4D)".
				return super.getListCellRendererComponent(l, key.getUserIDs()[0] + " (0x" + key.getKeyID() + ")", i, selected, focus);
			}
		});
		keyList.addListSelectionListener(e -> {
			// updateState then stores the new key ids in the current template through getOptions.
			keyRing.secretKeys = keyList.getSelectedValuesList().toArray(new KeyPairInformation[0]);
			updateState();
		});
		passphraseField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Each edit copies the whole field text to every key selected at that moment; keys
				// selected later get it only with the next edit.
				for (KeyPairInformation key : keyRing.secretKeys) {
					keyRing.keyMap.put(key.getKeyID(), new String(passphraseField.getPassword()));
				}
			}

			public void removeUpdate(DocumentEvent e) {
				// Deleting text stores the shortened passphrase the same way as typing.
				insertUpdate(e);
			}

			// changedUpdate reports attribute changes only, which change no text.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		keys.add(new JScrollPane(keyList));
		keys.add(row(new FlowLayout(FlowLayout.LEFT, 5, 0), new JLabel(text("PASSPHRASE")), passphraseField), BorderLayout.SOUTH);

		JPanel options = titled(row(new GridLayout(0, 2, 4, 2), checkBoxURL_I18N, checkBoxOverwrite_I18N, checkBoxRefreshRemoveOther_I18N,
				checkBoxRefreshRemoveArtifacts_I18N), "OPTIONS");

		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		for (JComponent part : new JComponent[] { algorithms, files, keys, options }) {
			center.add(part);
		}
		add(titled(templateBox, "TEMPLATES"), BorderLayout.NORTH);
		add(center);
		popup(buttonCLIArgs_I18N, "buttonCLIArgs_I18N", "cliargs");
		popup(buttonAnt_I18N, "buttonAnt_I18N", "ant");
		add(row(new FlowLayout(FlowLayout.RIGHT), buttonGenerate_I18N, buttonRefresh_I18N, buttonCLIArgs_I18N, buttonAnt_I18N, closeButton),
				BorderLayout.SOUTH);
		// Escape anywhere in the window clicks the hidden cancel button.
		registerKeyboardAction(e -> cancelButton.doClick(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
		// Localized after all named controls exist, so each gets the text of its name.
		AppContext.localize(this, OptionsWindow.class);

		// The template names are sorted through the TreeSet.
		templateBox.setTemplates(new TreeSet<String>(templates.map.keySet()).toArray(new String[0]));
		templateBox.setSelectedName(templates.currentName);
		// Listeners are added after the initial selection, so showing the starting template
		// triggers neither.
		templateBox.addItemListener(listener);
		templateBox.addTemplateListener(listener);
		// The keys are loaded before showTemplate so that the template's key ids can be selected.
		reloadKeys();
		// showTemplate also clears applying, which enables updateState from here on.
		showTemplate((Options) templates.map.get(templates.currentName));
	}

	private JCheckBox box(String name) {
		JCheckBox box = box(name, listener);
		// Every check box change re-checks the buttons and saves the current template.
		box.addItemListener(e -> updateState());
		return box;
	}

	/** The button offers its command for Generate ("_generate") and for Refresh ("_refresh"). */
	private void popup(JButton button, String name, String command) {
		// The button itself only opens the menu below it; its items send commands such as
		// "cliargs_generate" and "ant_refresh" to the listener.
		button.setName(name);
		button.setActionCommand(command);
		JPopupMenu menu = new JPopupMenu();
		for (String type : new String[] { "generate", "refresh" }) {
			JMenuItem item = new JMenuItem(text("FOR_" + type.toUpperCase()));
			item.setActionCommand(command + "_" + type);
			item.addActionListener(listener);
			menu.add(item);
		}
		button.addActionListener(e -> menu.show(button, 0, button.getHeight()));
	}

	private static JLabel label(String name) {
		JLabel label = new JLabel();
		label.setName(name);
		return label;
	}

	/** The option key part of an algorithm: "SHA-256" gives "SHA256". */
	public static String key(String algorithm) {
		// Delegates to DigestAlgorithms.key, so the option keys match those GenerateTask builds.
		return DigestAlgorithms.key(algorithm);
	}

	/** Lists the signing keys of the key ring, keeping the chosen ones selected. */
	private void reloadKeys() {
		// The ids are saved first: clearing the model drops the selection, and the selection
		// listener then empties secretKeys.
		List<String> chosen = new ArrayList<>();
		for (KeyPairInformation key : keyRing.secretKeys) {
			chosen.add(key.getKeyID());
		}
		keyModel.clear();
		// listKeys is called with null here.
		keyModel.addAll(Arrays.asList(AppContext.getInstance().getKeyring().listKeys(null)));
		selectKeys(chosen);
	}

	private void selectKeys(List<String> ids) {
		// Each selected row fires the selection listener, which rebuilds secretKeys; ids absent
		// from the key ring are dropped.
		keyList.clearSelection();
		for (int i = 0; i < keyModel.size(); i++) {
			if (ids.contains(keyModel.get(i).getKeyID())) {
				keyList.addSelectionInterval(i, i);
			}
		}
	}

	/** Creates the window once and shows it. */
	public void showWindow() {
		// dialog reuses the existing window when there is one.
		window = dialog(window, getIcon());
		// Reloaded on every show, so changes to the key ring appear.
		reloadKeys();
		window.setVisible(true);
	}

	/** Stores the controls in the named template (only in one that exists). */
	public void saveTemplate(String name) {
		templates.map.update(name, getOptions());
	}

	/** Sets the controls from the template (the defaults for null). */
	public void showTemplate(Options template) {
		Options t = template != null ? template : templates.defaults;
		applying = true;
		showOptions(t);
		// The template keeps its keys as comma-separated ids; an empty value splits to "", which
		// matches no key.
		selectKeys(Arrays.asList(t.getProperty(GenerateTask.KEYS, "").split(",")));
		applying = false;
		updateState();
	}

	/** Enables the buttons when the options make a digest file, and keeps the current template up to date. */
	public void updateState() {
		// Skipped while showTemplate sets the controls; its final call runs the check once.
		if (applying) {
			return;
		}
		Options o = getOptions();
		boolean algorithm = false;
		for (String id : ALGORITHMS) {
			// An algorithm counts only when its box is on and its extension is not blank, e.g. the
			// third algorithm with its default extension.
			algorithm |= o.getBoolean("checkBox" + key(id), false) && !o.getProperty("textField" + key(id)).isBlank();
		}
		boolean hex = algorithm && (on(o, "checkBoxGNUTarget") || on(o, "checkBoxBSDTarget") || on(o, "checkBoxGNUDir") || on(o, "checkBoxBSDDir"));
		boolean signed = keyRing.secretKeys.length > 0;
		// XML files can be made from signatures alone, without any hex algorithm.
		boolean xml = (algorithm || signed) && (on(o, "checkBoxXMLTarget") || on(o, "checkBoxXMLDir"))
				&& !o.getProperty("textFieldXMLExtension").isBlank();
		boolean pgp = signed && on(o, "checkBoxPGPTarget") && !o.getProperty("textFieldPGPExtension").isBlank();
		for (JButton b : new JButton[] { buttonGenerate_I18N, buttonRefresh_I18N, buttonCLIArgs_I18N, buttonAnt_I18N }) {
			// All four action buttons share one state, enabled when at least one digest file could
			// be written.
			b.setEnabled(hex || xml || pgp);
		}
		// Every change is saved at once into the template being shown.
		saveTemplate(templates.currentName);
	}

	private static boolean on(Options o, String key) {
		return o.getBoolean(key, false);
	}

	public String getTemplateName() {
		return templates.currentName;
	}

	public String getTitle() {
		return text("TITLE");
	}

	public ImageIcon getIcon() {
		return IconRegistry.getInstance().getIcon(OptionsWindow.class.getResource("/com/lf/digester/resource/check_16.png"));
	}

	public JDialog getWindow() {
		return window;
	}

	public ServiceRegistry getController() {
		return host.services;
	}

	public Hashtable getKeyTable() {
		return keyRing.getKeyMap();
	}

	/** The options the controls show. */
	public Options getOptions() {
		// The selected keys are added as comma-joined ids, e.g. "1A2B,3C4D", so templates can
		// restore them.
		Options o = super.getOptions();
		List<String> ids = new ArrayList<>();
		for (KeyPairInformation key : keyRing.secretKeys) {
			ids.add(key.getKeyID());
		}
		o.set(GenerateTask.KEYS, String.join(",", ids));
		return o;
	}

	/** The options of one menu choice: only this algorithm and this kind (GNU, BSD, XML or Calc). */
	public Options getAlgorithmOptions(String id, String type) {
		// Example: "SHA-256" with "BSD" gives options with only checkBoxSHA256 and
		// checkBoxBSDTarget on.
		Options o = single(type);
		o.set("checkBox" + key(id), true);
		return o;
	}

	/** The options of one key's menu choice (ASCII, Binary, XML or Calc). */
	public Options getKeyOptions(KeyPairInformation key, String type) {
		// Every algorithm box is off here, so only this key's signature is made.
		Options o = single(type);
		o.set(GenerateTask.KEYS, key.getKeyID());
		return o;
	}

	private Options single(String type) {
		// Starts from the current controls, so extensions, URL output and overwrite stay as the
		// user set them.
		Options o = getOptions();
		for (String id : ALGORITHMS) {
			o.set("checkBox" + key(id), false);
		}
		for (String target : TARGETS) {
			o.set(target, false);
		}
		// Keys are dropped; getKeyOptions sets the one key it needs.
		o.remove(GenerateTask.KEYS);
		switch (type) {
			case "GNU" -> o.set("checkBoxGNUTarget", true);
			case "BSD" -> o.set("checkBoxBSDTarget", true);
			case "XML" -> o.set("checkBoxXMLTarget", true);
			case "Calc" -> o.set(GenerateTask.CALCULATE_ONLY, true);
			// Any other type is a signature choice, ASCII or Binary.
			default -> {
				o.set("checkBoxPGPTarget", true);
				o.set("textFieldPGPExtension", getExtension(null, type));
				// Only ASCII gives an armored signature.
				o.set(GenerateTask.ARMORED, type.equals("ASCII"));
			}
		}
		return o;
	}

	/** The extension of the file one menu choice writes. */
	public String getExtension(String id, String type) {
		return switch (type) {
			case "XML" -> textFieldXMLExtension.getText().trim();
			case "ASCII" -> textFieldPGPExtension.getText().trim();
			case "Binary" -> "sig";
			// GNU, BSD and Calc use the algorithm's own extension field, so id must name an
			// algorithm for them.
			default -> fields.get("textField" + key(id)).getText().trim();
		};
	}
}
