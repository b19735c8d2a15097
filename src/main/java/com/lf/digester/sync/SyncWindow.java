/*
 * The sync configuration panel holds a source list, target set rows, sync options and digest
 * choices, and sends all control events to one SyncTargetMenuHandler. Each refresh stores the
 * state in the application settings under the "SyncWindow." prefix: the sources joined by
 * newlines, and each target set as target.N.name plus its unit settings, numbered from 0 in
 * display order. The constructor reads these keys back. refresh also pushes the destination field
 * into the first selected set, enables the buttons and saves the controls into the current
 * template. buildTargetMap, getSelectedNames and TemplateStore supply SyncTask's inputs, and the
 * static path helpers are shared with it.
 */
package com.lf.digester.sync;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.options.Options;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.ui.item.Descriptor;
import com.lf.commons.ui.item.DescriptorView;
import com.lf.commons.ui.item.TemplateSelector;
import com.lf.commons.util.OrderedMap;
import com.lf.digester.checksum2.OptionsWindow;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.OptionsPanel;
import com.lf.digester.core.TemplateTable;
import com.lf.digester.sync.model.SyncIcon;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * The Sync window: the source set (files or folders, local paths or VFS URLs), the target sets
 * (a name and a destination folder or URL each), the options of a sync, the digest files written
 * at the targets, and its templates. SyncTargetMenuHandler is its listener.
 * A folder of the source set is synchronized with each target's destination; a file goes into it.
 */
public class SyncWindow extends OptionsPanel {

	/**
	 * Prefix of this window's settings keys, also passed to its TemplateTable.
	 */
	private static final String PREFIX = "SyncWindow.";

	/** The host's components. */
	public static class App {
		public final ServiceRegistry components;

		App(ServiceRegistry components) {
			this.components = components;
		}
	}

	/** The target sets' rows (key to Descriptor) in the order shown. */
	public static class TargetModel {
		/**
		 * The OrderedMap's insertion order is the display order of the rows.
		 */
		private final OrderedMap items = new OrderedMap(0);

		public OrderedMap getItems() {
			return items;
		}

		public void moveUp(Object key) {
			move(key, -1);
		}

		public void moveDown(Object key) {
			move(key, 1);
		}

		/**
		 * The map has no reorder operation, so the order is rebuilt by reinserting entries. With
		 * keys [t1, t2, t3], moveUp(t3) swaps indexes 2 and 1 to give [t1, t3, t2]. An unknown
		 * key, or a step past either end, leaves the order unchanged.
		 */
		private void move(Object key, int step) {
			List keys = Collections.list(items.keys());
			int i = keys.indexOf(key);
			if (i < 0 || i + step < 0 || i + step >= keys.size()) {
				return;
			}
			Collections.swap(keys, i, i + step);
			// The values are copied before clear(), because the reinsert loop still needs them.
			Hashtable copy = new Hashtable(items);
			items.clear();
			for (Object k : keys) {
				items.put(k, copy.get(k));
			}
		}
	}

	/** The window's templates (name to Options, kept in the settings) and what a sync of the source set needs. */
	public class TemplateStore {
		public final Options defaultOptions = new Options();
		public String currentTemplate;
		/**
		 * The supplier reads currentTemplate each time it is called, so the table follows later
		 * changes to the current name.
		 */
		public final TemplateTable templates = new TemplateTable(PREFIX, () -> currentTemplate);

		/** The template in force. */
		public String resolveName(String sourceName) {
			// sourceName is not used here, nor in the other TemplateStore methods.
			return currentTemplate;
		}

		/** Whether the source set holds a VFS URL. */
		public boolean isSourceFlagged(String sourceName) {
			for (String item : sources()) {
				// Uses the same "://" test as resolve to tell URLs from paths.
				if (item.contains("://")) {
					return true;
				}
			}
			return false;
		}

		/** Each target set's name with its destination. */
		public Hashtable getTargetMapping(String sourceName) {
			Hashtable map = new Hashtable();
			for (SyncTarget t : targets(false)) {
				// Names are the keys, so when two sets share a name the later one in display order
				// keeps its destination.
				map.put(t.name, t.destination);
			}
			return map;
		}

		/** Each source item with its File or FileObject (none when it cannot be resolved). */
		public Hashtable getOriginMapping(String sourceName) {
			Hashtable map = new Hashtable();
			for (String item : sources()) {
				// Unresolvable items are left out; SyncTask then falls back to the item string.
				Object origin = resolve(item);
				if (origin != null) {
					map.put(item, origin);
				}
			}
			return map;
		}
	}

	public final App app;
	/** The Generate options window's templates. */
	public final OptionsWindow.TemplateStore configStore;
	public final TemplateStore templateStore = new TemplateStore();
	public final TargetModel targetModel = new TargetModel();
	public JDialog ownerWindow;

	/**
	 * Created in a field initializer before the button and box fields below, which pass it as
	 * their listener.
	 */
	private final SyncTargetMenuHandler handler = new SyncTargetMenuHandler(this);
	private final DefaultListModel<String> sourceModel = new DefaultListModel<>();
	private final JList<String> sourceList = new JList<>(sourceModel);
	private final JTextField textFieldSource = new JTextField();
	private final JTextField textFieldDestination = new JTextField();
	private final JTextField textFieldSyncUp = new JTextField();
	private final JPanel targetPanel = new JPanel();
	/**
	 * The target whose destination the field currently shows; refresh compares it with the
	 * selection to tell a selection change from an edit of the field.
	 */
	private SyncTarget shownTarget;
	/**
	 * True while refresh sets the destination field, so a refresh reached during that time returns
	 * at once.
	 */
	private boolean showing;
	/**
	 * Counter behind the keys "target1", "target2" and so on; a key is not reused after its set is
	 * deleted.
	 */
	private int lastKey;

	public final TemplateSelector templateSelector = new TemplateSelector();
	public final TemplateSelector optionsTemplateSelector = new TemplateSelector();

	public final JButton buttonSync_I18N = button("buttonSync_I18N", "sync", handler);
	public final JButton buttonCLIArgs_I18N = button("buttonCLIArgs_I18N", "cliargs", handler);
	public final JButton buttonAnt_I18N = button("buttonAnt_I18N", "ant", handler);
	public final JButton buttonAddTarget_I18N = button("buttonAddTarget_I18N", "add", handler);
	public final JButton buttonRenameTarget_I18N = button("buttonRenameTarget_I18N", "rename", handler);
	public final JButton buttonUpTarget_I18N = button("buttonUpTarget_I18N", "up", handler);
	public final JButton buttonDownTarget_I18N = button("buttonDownTarget_I18N", "down", handler);
	/** The close buttons of the two tabs. */
	public final JButton syncCloseButton = button("closeButton_I18N", "close", handler);
	public final JButton digestCloseButton = button("closeButton_I18N", "close2", handler);

	/**
	 * The box names are option keys; SyncTask reads "checkBoxOverwrite" and the digest file boxes
	 * by these names.
	 */
	public final JCheckBox checkBoxResults_I18N = box("checkBoxResults");
	public final JCheckBox checkBoxPreselect_I18N = box("checkBoxPreselect");
	public final JCheckBox checkBoxOverwrite_I18N = box("checkBoxOverwrite");
	public final JCheckBox toggleSyncUp_I18N = box("toggleSyncUp");

	public final JCheckBox checkBoxMD2_I18N = box("checkBoxMD2");
	public final JCheckBox checkBoxMD4_I18N = box("checkBoxMD4");
	public final JCheckBox checkBoxMD5_I18N = box("checkBoxMD5");
	public final JCheckBox checkBoxRIPEMD128_I18N = box("checkBoxRIPEMD128");
	public final JCheckBox checkBoxRIPEMD160_I18N = box("checkBoxRIPEMD160");
	public final JCheckBox checkBoxRIPEMD256_I18N = box("checkBoxRIPEMD256");
	public final JCheckBox checkBoxRIPEMD320_I18N = box("checkBoxRIPEMD320");
	public final JCheckBox checkBoxSHA1_I18N = box("checkBoxSHA1");
	public final JCheckBox checkBoxSHA224_I18N = box("checkBoxSHA224");
	public final JCheckBox checkBoxSHA256_I18N = box("checkBoxSHA256");
	public final JCheckBox checkBoxSHA384_I18N = box("checkBoxSHA384");
	public final JCheckBox checkBoxSHA512_I18N = box("checkBoxSHA512");
	public final JCheckBox checkBoxTiger_I18N = box("checkBoxTiger");
	public final JCheckBox checkBoxWhirlpool_I18N = box("checkBoxWhirlpool");

	public final JCheckBox checkBoxGNUTarget_I18N = box("checkBoxGNUTarget");
	public final JCheckBox checkBoxGNUDir_I18N = box("checkBoxGNUDir");
	public final JCheckBox checkBoxBSDTarget_I18N = box("checkBoxBSDTarget");
	public final JCheckBox checkBoxBSDDir_I18N = box("checkBoxBSDDir");
	public final JCheckBox checkBoxXMLTarget_I18N = box("checkBoxXMLTarget");
	public final JCheckBox checkBoxXMLDir_I18N = box("checkBoxXMLDir");
	public final JCheckBox checkBoxPGPTarget_I18N = box("checkBoxPGPTarget");

	public final JCheckBox checkBoxTimestampGNUBSD_I18N = box("checkBoxTimestampGNUBSD");
	public final JCheckBox checkBoxTimestampPGP_I18N = box("checkBoxTimestampPGP");
	public final JCheckBox checkBoxTimestampXML_I18N = box("checkBoxTimestampXML");
	public final JCheckBox checkBoxEntrySizeXML_I18N = box("checkBoxEntrySizeXML");
	public final JCheckBox checkBoxEntryTimestampXML_I18N = box("checkBoxEntryTimestampXML");
	public final JCheckBox checkBoxFileSizes_I18N = box("checkBoxFileSizes");
	public final JCheckBox checkBoxXMLFileSizes_I18N = box("checkBoxXMLFileSizes");
	public final JCheckBox checkBoxXMLTimestamps_I18N = box("checkBoxXMLTimestamps");
	public final JCheckBox checkBoxIntermediates_I18N = box("checkBoxIntermediates");

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Synchronize"),
		@Translation(key = "TAB_SYNC", text = "Source and Targets"),
		@Translation(key = "TAB_DIGESTS", text = "Digest Files"),
		@Translation(key = "TEMPLATES", text = "Template"),
		@Translation(key = "SOURCES", text = "Source set (files or folders, paths or URLs)"),
		@Translation(key = "TARGETS", text = "Target sets (click to select; right-click for more)"),
		@Translation(key = "OPTIONS", text = "Options"),
		@Translation(key = "GENERATE_TEMPLATE", text = "Copy the choices of a Generate options template"),
		@Translation(key = "ALGORITHMS", text = "Algorithms"),
		@Translation(key = "FILES", text = "Digest files written at the targets"),
		@Translation(key = "DETAILS", text = "Details"),
		@Translation(key = "labelDestination_I18N", text = "Destination folder or URL:"),
		@Translation(key = "buttonAddSource_I18N", text = "Add"),
		@Translation(key = "buttonRemoveSource_I18N", text = "Remove"),
		@Translation(key = "buttonSync_I18N", text = "Sync"),
		@Translation(key = "buttonCLIArgs_I18N", text = "CLI Arguments"),
		@Translation(key = "buttonAnt_I18N", text = "Ant"),
		@Translation(key = "buttonAddTarget_I18N", text = "Add..."),
		@Translation(key = "buttonRenameTarget_I18N", text = "Rename..."),
		@Translation(key = "buttonUpTarget_I18N", text = "Up"),
		@Translation(key = "buttonDownTarget_I18N", text = "Down"),
		@Translation(key = "closeButton_I18N", text = "Close"),
		@Translation(key = "checkBoxResults_I18N", text = "Show results in the output"),
		@Translation(key = "checkBoxPreselect_I18N", text = "Choose the target sets before each sync"),
		@Translation(key = "checkBoxOverwrite_I18N", text = "Replace target files that differ"),
		@Translation(key = "toggleSyncUp_I18N", text = "Sync up (target to source), into (blank: the source set):"),
		@Translation(key = "checkBoxGNUTarget_I18N", text = "GNU file"),
		@Translation(key = "checkBoxGNUDir_I18N", text = "GNU folder file"),
		@Translation(key = "checkBoxBSDTarget_I18N", text = "BSD file"),
		@Translation(key = "checkBoxBSDDir_I18N", text = "BSD folder file"),
		@Translation(key = "checkBoxXMLTarget_I18N", text = "XML file"),
		@Translation(key = "checkBoxXMLDir_I18N", text = "XML folder file"),
		@Translation(key = "checkBoxPGPTarget_I18N", text = "PGP signature"),
		@Translation(key = "checkBoxTimestampGNUBSD_I18N", text = "No timestamp in GNU/BSD files"),
		@Translation(key = "checkBoxTimestampPGP_I18N", text = "No timestamp in PGP files"),
		@Translation(key = "checkBoxTimestampXML_I18N", text = "No timestamp in XML files"),
		@Translation(key = "checkBoxEntrySizeXML_I18N", text = "No entry sizes in XML files"),
		@Translation(key = "checkBoxEntryTimestampXML_I18N", text = "No entry timestamps in XML files"),
		@Translation(key = "checkBoxFileSizes_I18N", text = "File sizes"),
		@Translation(key = "checkBoxXMLFileSizes_I18N", text = "XML file sizes"),
		@Translation(key = "checkBoxXMLTimestamps_I18N", text = "XML timestamps"),
		@Translation(key = "checkBoxIntermediates_I18N", text = "Intermediate folders"),
		@Translation(key = "PRESELECT_TITLE", text = "Pre-select Target Sets"),
		@Translation(key = "PRESELECT_SUBTITLE", text = "Synchronize %name% with"),
		@Translation(key = "PRESELECT_HINT", text = "Uncheck the target sets to leave out of this sync:"),
		@Translation(key = "PRESELECT_CANCELLED", text = "Sync cancelled: no target set chosen"),
		@Translation(key = "CLI_ARGS_BORDERTITLE", text = "Command line arguments"),
		@Translation(key = "CLI_ARGS_TITLE", text = "CLI Arguments: Sync"),
		@Translation(key = "CLI_ARGS_CLOSE", text = "Close"),
		@Translation(key = "ANT_BORDERTITLE", text = "Ant task"),
		@Translation(key = "ANT_TITLE", text = "Ant Task: Sync"),
		@Translation(key = "ANT_CLOSE", text = "Close"),
		@Translation(key = "ASK_ADD_TARGET", text = "Add Target Set"),
		@Translation(key = "ASK_RENAME", text = "Rename Target Set"),
		@Translation(key = "HINT_UNIQUE_NAME", text = "Name of the target set (no other set has it):"),
		@Translation(key = "ASK_DELETE_TARGET", text = "<html>Delete this target set?<p>&nbsp;<br>%id%"),
		@Translation(key = "ASK_GENERATE_OPTIONS", text = "<html>Copy the digest choices of the Generate options template<br>\"%id%\" into the sync window?"),
		@Translation(key = "DIALOG_NO_SHOW", text = "Don't show this again"),
		@Translation(key = "BUTTON_APPLY", text = "Apply"),
		@Translation(key = "GENERATE_OPTIONS_APPLIED", text = "The Generate options template's choices were applied")
	})
	public SyncWindow(ServiceRegistry registry, OptionsWindow optionsWindow) {
		super(new BorderLayout(), SyncWindow.class);
		app = new App(registry);
		// The Generate window's templates, which reloadTemplates lists in optionsTemplateSelector.
		configStore = optionsWindow.templates;
		templateStore.defaultOptions.set("checkBoxResults", true);
		// read gets the defaults so that a missing template starts from them, and returns the name
		// in force.
		templateStore.currentTemplate = templateStore.templates.read(templateStore.defaultOptions);
		Options settings = CommonsApp.getSettings();
		// Sources are stored separated by newlines. Empty parts are skipped, so a missing key,
		// read as "", adds no item.
		for (String item : settings.getProperty(PREFIX + "sources", "").split("\n")) {
			if (!item.isEmpty()) {
				sourceModel.addElement(item);
			}
		}
		// Reads target.0, target.1 and so on up to the first missing name. refresh always writes
		// them without gaps.
		for (int i = 0; settings.getProperty(PREFIX + "target." + i + ".name") != null; i++) {
			// Called with select false, so loading changes no selection. A repeated name returns
			// the existing set, whose destination is then taken from this index.
			SyncTarget t = (SyncTarget) findOrCreateTarget(settings.getProperty(PREFIX + "target." + i + ".name"), false).getValue();
			t.configureUnit(PREFIX + "target." + i, settings);
			// An empty array keeps the destination and only rewrites the row's texts.
			t.update(new Object[0]);
		}

		textFieldSource.setName("textFieldSource");
		textFieldDestination.setName("textFieldDestination");
		JButton addSource = button("buttonAddSource_I18N", null, e -> addSource());
		JButton removeSource = button("buttonRemoveSource_I18N", null, e -> {
			for (String item : sourceList.getSelectedValuesList()) {
				sourceModel.removeElement(item);
			}
			// refresh also saves the shortened source list to the settings.
			refresh();
		});
		textFieldSource.addActionListener(e -> addSource());
		sourceList.addListSelectionListener(handler);
		JPanel sources = titled(new JPanel(new BorderLayout(4, 4)), "SOURCES");
		sources.add(new JScrollPane(sourceList));
		sources.add(border(null, textFieldSource, flow(addSource, removeSource)), BorderLayout.SOUTH);

		targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));
		JPanel rows = new JPanel(new BorderLayout());
		rows.add(targetPanel, BorderLayout.NORTH);
		JLabel destination = new JLabel();
		destination.setName("labelDestination_I18N");
		textFieldDestination.getDocument().addDocumentListener(handler);
		field(textFieldSyncUp, "textFieldSyncUp", handler);
		JPanel targets = titled(new JPanel(new BorderLayout(4, 4)), "TARGETS");
		targets.add(new JScrollPane(rows));
		targets.add(row(new GridLayout(0, 1), border(destination, textFieldDestination, null),
				flow(buttonAddTarget_I18N, buttonRenameTarget_I18N, buttonUpTarget_I18N, buttonDownTarget_I18N)), BorderLayout.SOUTH);

		// The empty label fills a cell of the two-column grid, so the sync-up box and its text
		// field share one row.
		JPanel options = titled(row(new GridLayout(0, 2, 4, 2), checkBoxResults_I18N, checkBoxPreselect_I18N, checkBoxOverwrite_I18N,
				new JLabel(), toggleSyncUp_I18N, textFieldSyncUp), "OPTIONS");
		JPanel syncTab = new JPanel(new BorderLayout(5, 5));
		syncTab.add(titled(templateSelector, "TEMPLATES"), BorderLayout.NORTH);
		syncTab.add(row(new GridLayout(1, 2, 5, 0), sources, targets));
		syncTab.add(border(null, options, flow(buttonSync_I18N, buttonCLIArgs_I18N, buttonAnt_I18N, syncCloseButton)),
				BorderLayout.SOUTH);

		JPanel digests = new JPanel();
		digests.setLayout(new BoxLayout(digests, BoxLayout.Y_AXIS));
		digests.add(titled(border(null, optionsTemplateSelector.getComponent(), null), "GENERATE_TEMPLATE"));
		digests.add(titled(row(new GridLayout(0, 4, 4, 2), checkBoxMD2_I18N, checkBoxMD4_I18N, checkBoxMD5_I18N, checkBoxRIPEMD128_I18N,
				checkBoxRIPEMD160_I18N, checkBoxRIPEMD256_I18N, checkBoxRIPEMD320_I18N, checkBoxSHA1_I18N, checkBoxSHA224_I18N,
				checkBoxSHA256_I18N, checkBoxSHA384_I18N, checkBoxSHA512_I18N, checkBoxTiger_I18N, checkBoxWhirlpool_I18N), "ALGORITHMS"));
		digests.add(titled(row(new GridLayout(0, 4, 4, 2), checkBoxGNUTarget_I18N, checkBoxBSDTarget_I18N, checkBoxXMLTarget_I18N,
				checkBoxPGPTarget_I18N, checkBoxGNUDir_I18N, checkBoxBSDDir_I18N, checkBoxXMLDir_I18N), "FILES"));
		digests.add(titled(row(new GridLayout(0, 2, 4, 2), checkBoxTimestampGNUBSD_I18N, checkBoxTimestampPGP_I18N,
				checkBoxTimestampXML_I18N, checkBoxEntrySizeXML_I18N, checkBoxEntryTimestampXML_I18N, checkBoxFileSizes_I18N,
				checkBoxXMLFileSizes_I18N, checkBoxXMLTimestamps_I18N, checkBoxIntermediates_I18N), "DETAILS"));
		JPanel digestTab = new JPanel(new BorderLayout(5, 5));
		digestTab.add(digests, BorderLayout.NORTH);
		digestTab.add(flow(digestCloseButton), BorderLayout.SOUTH);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(text("TAB_SYNC"), syncTab);
		tabs.addTab(text("TAB_DIGESTS"), digestTab);
		tabs.addChangeListener(handler);
		add(tabs);
		// Runs after every component exists, so each named component can get its translated text.
		AppContext.localize(this, SyncWindow.class);

		// The TreeSet sorts the template names for the selector.
		templateSelector.setTemplates(new TreeSet<String>(templateStore.templates.keySet()).toArray(new String[0]));
		templateSelector.setSelectedName(templateStore.currentTemplate);
		// A null template gives the default options through applyOptions.
		applyOptions((Options) templateStore.templates.get(templateStore.currentTemplate));
		templateSelector.addItemListener(handler);
		templateSelector.addTemplateListener(handler);
		reloadTemplates();
		optionsTemplateSelector.addItemListener(handler);
		// Listens to the Generate window's template box so changes there reach this window.
		optionsWindow.templateBox.addTemplateListener(handler);
	}

	private JCheckBox box(String name) {
		JCheckBox box = box(name, handler);
		// The visible text is the name without "checkBox", for example "checkBoxMD5" shows "MD5";
		// localize may later replace it.
		box.setText(name.replace("checkBox", ""));
		return box;
	}

	private static JPanel border(JComponent west, JComponent center, JComponent east) {
		JPanel panel = new JPanel(new BorderLayout(4, 0));
		if (west != null) {
			panel.add(west, BorderLayout.WEST);
		}
		panel.add(center);
		if (east != null) {
			panel.add(east, BorderLayout.EAST);
		}
		return panel;
	}

	private static JPanel flow(JComponent... parts) {
		return row(new FlowLayout(FlowLayout.RIGHT, 4, 2), parts);
	}

	/** Adds the path or URL typed, or else the files and folders chosen. */
	private void addSource() {
		// Typed text comes first; an empty field opens the chooser instead. Duplicate items are
		// not rejected.
		String item = textFieldSource.getText().trim();
		if (!item.isEmpty()) {
			sourceModel.addElement(item);
			textFieldSource.setText("");
		} else {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				for (File file : chooser.getSelectedFiles()) {
					sourceModel.addElement(file.getPath());
				}
			}
		}
		refresh();
	}

	/** Creates the window once and shows it. */
	public void showWindow() {
		ownerWindow = dialog(ownerWindow, getIcon());
		ownerWindow.setVisible(true);
	}

	public Window getFrame() {
		return ownerWindow;
	}

	public ImageIcon getIcon() {
		return IconRegistry.getInstance().getIcon(SyncIcon.SOURCE_TO_TARGET.toString());
	}

	/** Updates the controls, the selected target's destination and the settings. */
	public void refresh() {
		// A call from another thread reposts itself to the event thread and returns, so the Swing
		// work below runs only there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::refresh);
			return;
		}
		if (showing) {
			return;
		}
		SyncTarget target = getSelectedTarget();
		String destination = textFieldDestination.getText().trim();
		// A new selection loads its destination into the field; with an unchanged selection an
		// edited field is written into the target. For example, after selecting a set with
		// "/backup" and typing "/backup2", that set's destination becomes "/backup2".
		if (target != shownTarget) {
			shownTarget = target;
			showing = true;
			textFieldDestination.setText(target == null ? "" : target.destination);
			showing = false;
		} else if (target != null && !target.destination.equals(destination)) {
			target.update(new Object[] { destination });
		}
		// Rows are added again in model order, so moves and removals show at once.
		targetPanel.removeAll();
		// Sync, CLI and Ant need at least one source, at least one selected set, and a non-blank
		// destination in every selected set. Two selected sets where one has "" keep them
		// disabled.
		boolean ready = !sourceModel.isEmpty() && target != null;
		for (SyncTarget t : targets(false)) {
			targetPanel.add(t.view);
			ready &= !t.view.isSelected() || !t.destination.isBlank();
		}
		targetPanel.revalidate();
		targetPanel.repaint();
		for (AbstractButton b : new AbstractButton[] { buttonSync_I18N, buttonCLIArgs_I18N, buttonAnt_I18N }) {
			b.setEnabled(ready);
		}
		for (JComponent c : new JComponent[] { buttonRenameTarget_I18N, buttonUpTarget_I18N, buttonDownTarget_I18N, textFieldDestination }) {
			c.setEnabled(target != null);
		}
		textFieldSyncUp.setEnabled(toggleSyncUp_I18N.isSelected());

		Options settings = CommonsApp.getSettings();
		// Old target keys are removed first, so a deleted or moved set leaves no stale target.N
		// entry for the constructor to read back.
		settings.keySet().removeIf(k -> k.toString().startsWith(PREFIX + "target."));
		settings.set(PREFIX + "sources", String.join("\n", sources()));
		int i = 0;
		for (SyncTarget t : targets(false)) {
			settings.set(PREFIX + "target." + i + ".name", t.name);
			t.storeUnit(PREFIX + "target." + i++, settings);
		}
		// Ends by saving the controls into the current template.
		selectTemplate(templateStore.currentTemplate);
	}

	/** Sets the controls from options (the defaults for null). */
	public void applyOptions(Options options) {
		showOptions(options != null ? options : templateStore.defaultOptions);
		refresh();
	}

	/** Keeps the controls in the template name (only in one that exists). */
	public void selectTemplate(String name) {
		templateStore.templates.update(name, getOptions());
	}

	/** Lists the Generate options window's templates (after its listeners have changed them). */
	public void reloadTemplates() {
		SwingUtilities.invokeLater(() -> {
			TreeSet<String> names = new TreeSet<String>(configStore.map.keySet());
			// The empty name gives the selector a blank choice, which the TreeSet sorts first.
			names.add("");
			optionsTemplateSelector.setTemplates(names.toArray(new String[0]));
		});
	}

	private List<String> sources() {
		return Collections.list(sourceModel.elements());
	}

	/** The source set's name: its items. */
	public String getSourceName() {
		return String.join(", ", sources());
	}

	public String getSyncUpPath() {
		return textFieldSyncUp.getText().trim();
	}

	/** The target sets in the order shown; the selected ones only when selectedOnly. */
	private List<SyncTarget> targets(boolean selectedOnly) {
		List<SyncTarget> list = new ArrayList<>();
		for (Object d : targetModel.items.valueVector()) {
			SyncTarget t = (SyncTarget) ((Descriptor) d).getValue();
			if (!selectedOnly || t.view.isSelected()) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Each source item with its destination in each selected target set, in the order of
	 * getSelectedNames(): a File or FileObject (null when it cannot be resolved) when resolve, else
	 * the path or URL.
	 */
	public OrderedMap buildTargetMap(boolean resolve) {
		List<SyncTarget> selected = targets(true);
		OrderedMap map = new OrderedMap(sourceModel.size());
		for (String item : sources()) {
			boolean folder = isFolder(resolve(item));
			Object[] destinations = new Object[selected.size()];
			for (int i = 0; i < destinations.length; i++) {
				String root = selected.get(i).destination;
				String destination = folder ? root : join(root, name(item));
				// When resolve is true, an entry can be null for a destination that cannot be
				// resolved.
				destinations[i] = resolve ? resolve(destination) : destination;
			}
			map.put(item, destinations);
		}
		return map;
	}

	public String[] getSelectedNames() {
		return targets(true).stream().map(t -> t.name).toArray(String[]::new);
	}

	public String[] getTargetNames() {
		return targets(false).stream().map(t -> t.name).toArray(String[]::new);
	}

	/** The first selected target set, or null. */
	public SyncTarget getSelectedTarget() {
		// The first selected set in display order is the one the destination field edits.
		List<SyncTarget> selected = targets(true);
		return selected.isEmpty() ? null : selected.get(0);
	}

	public SyncTarget findTarget(String key) {
		Descriptor d = (Descriptor) targetModel.items.get(key);
		return d == null ? null : (SyncTarget) d.getValue();
	}

	public String getTargetName(SyncTarget target) {
		return target.name;
	}

	public void renameTarget(SyncTarget target, String name) {
		target.name = name;
		target.update(new Object[0]);
		refresh();
	}

	/** The target set named name; a new one (only it selected when select) when there is none. */
	public Descriptor findOrCreateTarget(String name, boolean select) {
		for (SyncTarget t : targets(false)) {
			if (t.name.equals(name)) {
				return t.descriptor;
			}
		}
		SyncTarget target = new SyncTarget(name, "");
		// The counter is incremented first, so the first key is "target1". The new row goes to the
		// end of the order.
		target.key = "target" + ++lastKey;
		target.view.addMouseListener(handler);
		target.view.addDescriptorListener(handler);
		targetModel.items.put(target.key, target.descriptor);
		if (select) {
			for (SyncTarget t : targets(false)) {
				t.view.setSelected(t == target);
			}
		}
		return target.descriptor;
	}

	/** A target set with the default settings, not in the list. */
	public SyncTarget createDefaultTarget() {
		// It is not added to the model and its key stays null.
		return new SyncTarget("", "");
	}

	public Object toModelEntry(SyncTarget target) {
		return target.key;
	}

	/** The target's destination becomes the source set; the source set (its folder) the destination. */
	public void flipTarget(SyncTarget target) {
		String folder = target.destination;
		String first = sourceModel.isEmpty() ? "" : sourceModel.get(0);
		// With one folder source, the target takes that folder; otherwise it takes the parent of
		// the first item. Sources ["/data/photos"] (a folder) and destination "/mnt/b" swap to a
		// destination of "/data/photos" and sources ["/mnt/b"]. A file "/data/a.txt" gives
		// "/data", and an empty source list gives "".
		target.update(new Object[] { sourceModel.size() == 1 && isFolder(resolve(first)) ? first : parent(first) });
		sourceModel.clear();
		sourceModel.addElement(folder);
		// Clearing shownTarget makes refresh reload the field from the target's new destination.
		shownTarget = null;
		refresh();
	}

	public void removeDescriptor(Descriptor descriptor) {
		targetModel.items.remove(targetKey(descriptor));
		refresh();
	}

	public Descriptor findDescriptor(DescriptorView view) {
		return view.getDescriptor();
	}

	public String targetKey(Descriptor descriptor) {
		return ((SyncTarget) descriptor.getValue()).key;
	}

	public int indexOfTarget(SyncTarget target) {
		// The position among the keys, which is the row's display position.
		return Collections.list(targetModel.items.keys()).indexOf(target.key);
	}

	/** The File of a path, the FileObject of a URL; null when it cannot be resolved. */
	static Object resolve(String item) {
		try {
			// Items with "://" go through the network manager; any other item becomes a File
			// without touching the disk. Any exception gives null.
			return item.contains("://") ? VFSLibSettings.getManagerNetwork().resolveFile(item) : new File(item);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean isFolder(Object file) {
		try {
			// Null, and any exception while asking, count as not a folder.
			return file instanceof File f ? f.isDirectory() : file != null && ((FileObject) file).isFolder();
		} catch (Exception e) {
			return false;
		}
	}

	/** The path or URL of name in the folder root. */
	static String join(String root, String name) {
		return root.contains("://") ? root.replaceAll("/+$", "") + "/" + name : new File(root, name).getPath();
	}

	static String name(String item) {
		// Trailing slashes or backslashes are stripped first, then the text after the last
		// separator is kept. "C:\d\x\" gives "x", and "a.txt" gives "a.txt" because lastIndexOf
		// returns -1.
		String path = item.replaceAll("[/\\\\]+$", "");
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	private static String parent(String item) {
		String path = item.replaceAll("[/\\\\]+$", "");
		// Drops the name and one separator: for "/data/a.txt", 11 - 5 - 1 = 5 characters give
		// "/data". For "a.txt" the length would be -1, so max gives "".
		return path.substring(0, Math.max(0, path.length() - name(path).length() - 1));
	}
}
