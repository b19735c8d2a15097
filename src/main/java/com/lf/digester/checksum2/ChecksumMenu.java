/*
 * Builds the Swing context menus that a file browser shows for a selection of local files or
 * virtual file system objects, and runs the checksum or signature generation the user picks.
 * Either build method stores the selection in the shared fields and returns four entries: a
 * submenu per digest algorithm, a submenu per keyring key, and two items that press the options
 * window's Generate and Refresh buttons. Each leaf item carries an action command of the form
 * id_type. On a new thread, actionPerformed splits that command, looks up services, asks which
 * targets may be overwritten and hands everything to a generate task. A build call must come
 * before its action, because the handler reads the selection that the last build stored.
 */
package com.lf.digester.checksum2;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.i18n.I18NString;
import com.lf.commons.i18n.I18NStrings;
import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.service.Service;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.files.FileMenuProvider;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.digester.core.AppContext;
import com.lf.digester.check.CheckOptions;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
A menu for generating checksums.
*/
public class ChecksumMenu implements FileMenuProvider, ActionListener {

	/**
	 * Source of options, templates, extensions and the two window buttons. The public constructor
	 * checks that it is non-null; only the design-time constructor leaves it null.
	 */
	private OptionsWindow optionsWindow = null;
	/**
	 * Local files from the last buildFileMenuItems call. buildFileObjectMenuItems clears it, so a
	 * non-null value tells the handler that the selection is local and needs a visible
	 * FileBrowser.
	 */
	private File[] selectedFiles = null;
	/**
	 * Virtual file system objects from the last buildFileObjectMenuItems call. buildFileMenuItems
	 * clears it, and a non-null value makes the handler require a VfsBrowser and use its
	 * connection.
	 */
	private FileObject[] selectedFileObjects = null;

	/**
	Constructs a new Checksum Menu. Only allowed at design time.
	*/
	@I18NStrings(value={
		@I18NString(key="MENU_GENERATE", text="Generate Checksum"),
		@I18NString(key="NOOP", text="No files to be generated"),
		@I18NString(key="ITEM_GENERATE_GNU", text="Generate GNU File"),
		@I18NString(key="ITEM_GENERATE_BSD", text="Generate BSD File"),
		@I18NString(key="ITEM_GENERATE_XML", text="Generate XML File"),
		@I18NString(key="ITEM_CALCULATE_ONLY", text="Calculate Only"),
		@I18NString(key="MENU_GENERATE_PGP", text="Generate Signature"),
		@I18NString(key="ITEM_GENERATE_WINDOW", text="Generate (%template%)"),
		@I18NString(key="ITEM_REFRESH_WINDOW", text="Refresh (%template%)"),
		@I18NString(key="MENU_GENERATE_", text="Generate Signature"),
		@I18NString(key="ITEM_GENERATE_PGP_ASCII", text="Generate ASCII File"),
		@I18NString(key="ITEM_GENERATE_PGP_BINARY", text="Generate Binary File"),
		@I18NString(key="ITEM_NO_KEYS", text="<No keys available>")
	})
	public ChecksumMenu() throws InstantiationException {

		//- design time only
		if(!Beans.isDesignTime()){
			// Outside design time this constructor always fails, so no working instance exists
			// without an options window. Its role is to carry the string keys and default texts
			// declared above.
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	/**
	Constructs a new Checksum Menu. The options window instance is required.
	 *
	@param optionsWindow required
	*/
	public ChecksumMenu(
			OptionsWindow optionsWindow){

		// Every build and action path dereferences the window without checking it, so null is
		// rejected here.
		if(optionsWindow == null){
			throw new IllegalArgumentException("Options window is required");
		}

		this.optionsWindow = optionsWindow;
	}
	//-------------------------------------------------------------------------
	//- FileMenuProvider                                              //
	//-------------------------------------------------------------------------
	/**
	 Get the menu items for File objects.
	 *
	 @param files files selected
	 @return menu items
	*/
	public JMenuItem[] buildFileMenuItems(File[] files){

		// The handler thread reads these fields when the action runs, so whichever build method
		// ran last decides between the local and the remote branch.
		selectedFiles = files;
		selectedFileObjects = null;

                // Extension preferences decide which items are enabled; a missing or blank
                // extension disables the items that need it.
                com.lf.commons.options.Options  preferences 
				= optionsWindow.getOptions();
		//- main menu
		JMenu generateMenu = new JMenu(
				AppContext.getString(ChecksumMenu.class, "MENU_GENERATE"));


		//- check if files are readable
		boolean areFilesReadable = allFilesReadable(files);
		// One XML extension serves every algorithm and key submenu. XML items are enabled only
		// when the files are readable and this value is not blank; for example "  " trims to empty
		// and disables them.
		String xmlExtension = (String)preferences.get(
				"textFieldXMLExtension", String.class);
		boolean hasXmlExtension = areFilesReadable && xmlExtension != null
				&& !xmlExtension.trim().isEmpty();


		//- add algorithms
		String extension = null;

		// Each of the fourteen algorithms below follows one pattern. Its own extension preference
		// enables its GNU and BSD items, the shared XML flag enables XML, and Calculate Only is
		// always passed true.
		extension = (String)preferences.get(
				"textFieldMD2", String.class);
		addAlgorithmItems("MD2", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldMD4", String.class);
		addAlgorithmItems("MD4", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldMD5", String.class);
		addAlgorithmItems("MD5", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD128", String.class);
		addAlgorithmItems("RIPEMD128", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD160", String.class);
		addAlgorithmItems("RIPEMD160", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD256", String.class);
		addAlgorithmItems("RIPEMD256", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD320", String.class);
		addAlgorithmItems("RIPEMD320", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA1", String.class);
		// The name passed here, hyphen included, becomes the id in the action command, e.g.
		// "SHA-1_GNU", and is later handed to the options window as the algorithm id. It contains
		// no underscore, which the command split depends on.
		addAlgorithmItems("SHA-1", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA224", String.class);
		addAlgorithmItems("SHA-224", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA256", String.class);
		addAlgorithmItems("SHA-256", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA384", String.class);
		addAlgorithmItems("SHA-384", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA512", String.class);
		addAlgorithmItems("SHA-512", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldTiger", String.class);
		addAlgorithmItems("Tiger", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldWhirlpool", String.class);
		addAlgorithmItems("Whirlpool", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);


		//- PGP menu
                JMenu generateSigMenu = new JMenu(
				AppContext.getString(ChecksumMenu.class, "MENU_GENERATE_PGP"));

                // Keys are read from the keyring each time the menu is built, so a key added since
                // the last build appears at the next opening.
                com.lf.commons.pgp.PgpKeyring keyring = AppContext.getInstance().getKeyring();
		String pgpExtension = (String)preferences.get(
				"textFieldPGPExtension", String.class);
		// The signature extension gates only the ASCII and Binary items of each key. XML uses the
		// shared XML flag, and Calculate Only uses plain readability.
		boolean hasPgpExtension = areFilesReadable && pgpExtension != null
				&& !pgpExtension.trim().isEmpty();

		for(KeyPairInformation pgpKey : keyring.listKeys(null)){
			// An exception while building one key's items skips that key and moves on to the next.
			// Because the user id is read before the submenu is added, a key without a first user
			// id adds nothing.
			try {
                            addPgpKeyItems(pgpKey, generateSigMenu, hasPgpExtension, hasXmlExtension, areFilesReadable);
			} catch (Exception ignore) {}
		}

		// Zero items means either the keyring listed no keys or every key failed above. A disabled
		// placeholder keeps the submenu from opening empty.
		if (generateSigMenu.getItemCount() == 0) {
			// No keys
			String label = AppContext.getString(ChecksumMenu.class, "ITEM_NO_KEYS");
			JMenuItem nokeysItem = new JMenuItem(label);
			nokeysItem.setEnabled(false);
			generateSigMenu.add(nokeysItem);
		}

		//- Window menu
		optionsWindow.updateState();
		// updateState runs first so that the template name and the two button states read here are
		// current. The two window items copy those enabled states.
		String templateName = optionsWindow.getTemplateName();

		//- Menu Item: Generate Window
		String windowTitle = AppContext.getString(ChecksumMenu.class, "ITEM_GENERATE_WINDOW",
				new String[]{"(%template%)"}, new String[]{templateName});
		JMenuItem generateWindowItem = new JMenuItem(windowTitle);
		// This fixed command has no underscore, so actionPerformed matches it before the id_type
		// split.
		generateWindowItem.setActionCommand("generatewindow");
		generateWindowItem.setEnabled(optionsWindow.buttonGenerate_I18N.isEnabled());
		generateWindowItem.addActionListener(this);

		//- Menu Item: Refresh Window
		windowTitle = AppContext.getString(ChecksumMenu.class, "ITEM_REFRESH_WINDOW",
				new String[]{"(%template%)"}, new String[]{templateName});
		JMenuItem refreshWindowItem = new JMenuItem(windowTitle);
		refreshWindowItem.setActionCommand("refreshwindow");
		refreshWindowItem.setEnabled(optionsWindow.buttonRefresh_I18N.isEnabled());
		refreshWindowItem.addActionListener(this);


		// The array order is the order in which the entries appear in the browser's menu.
		return new JMenuItem[]{
			generateMenu, generateSigMenu,
			generateWindowItem, refreshWindowItem
		};
	}
	/**
	 Add the algorithm items to the menu.
	 *
	 @param algorithmName algorithm to add
	 @param parentMenu parent menu item
	 @param isEnabled if the item is enabled
	*/
	private void addAlgorithmItems(
			String algorithmName,
			JMenu parentMenu,
			boolean isEnabled,
			boolean hasXmlExtension,
			boolean hasCalcExtension){

		// One submenu per algorithm name. Its four items share the name as the command prefix and
		// differ only in the suffix GNU, BSD, XML or Calc.
		JMenu algorithmMenu = new JMenu(algorithmName);
		parentMenu.add(algorithmMenu);

		//- GNU File
		String gnuTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_GNU");
		JMenuItem gnuItem = new JMenuItem(gnuTitle);
		gnuItem.setActionCommand(algorithmName+"_GNU");
		gnuItem.addActionListener(this);
		// isEnabled already combines readability with the algorithm's own extension, so the GNU
		// and BSD items are always enabled or disabled together.
		gnuItem.setEnabled(isEnabled);
		algorithmMenu.add(gnuItem);

		//- BSD File
		String bsdTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_BSD");
		JMenuItem bsdItem = new JMenuItem(bsdTitle);
		bsdItem.setActionCommand(algorithmName+"_BSD");
		bsdItem.addActionListener(this);
		bsdItem.setEnabled(isEnabled);
		algorithmMenu.add(bsdItem);

		//- XML File
		String xmlTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_XML");
		JMenuItem xmlItem = new JMenuItem(xmlTitle);
		xmlItem.setActionCommand(algorithmName+"_XML");
		xmlItem.addActionListener(this);
		xmlItem.setEnabled(hasXmlExtension);
		algorithmMenu.add(xmlItem);

		//- Calculate Only
		String calcTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_CALCULATE_ONLY");
		JMenuItem calcItem = new JMenuItem(calcTitle);
		calcItem.setActionCommand(algorithmName+"_Calc");
		calcItem.addActionListener(this);
		// Every caller passes true, so this item is enabled even when nothing readable is
		// selected.
		calcItem.setEnabled(hasCalcExtension);
		algorithmMenu.add(calcItem);

	}
        /**
         * Builds one key's submenu with ASCII, Binary, XML and Calculate Only items. The flags
         * apply in this order: isEnabled to ASCII and Binary, hasXmlExtension to XML, and
         * hasCalcExtension to Calculate Only.
         */
        private void addPgpKeyItems(KeyPairInformation key,
			JMenu parentMenu,
			boolean isEnabled,
			boolean hasXmlExtension,
			boolean hasCalcExtension) {

		// The command is this hex id plus the type, so actionPerformed can look the key up again.
		// The first user id labels the submenu and is stored as each item's name.
		String id = PgpUtils.toHexKeyId(key.getKeyID());
		String name = key.getUserIDs()[0];

		JMenu keyMenu = new JMenu(name);
		parentMenu.add(keyMenu);

		//- ASCII File
		String asciiTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_PGP_ASCII");
		JMenuItem asciiItem = new JMenuItem(asciiTitle);
		asciiItem.setActionCommand(id+"_ASCII");
		asciiItem.addActionListener(this);
		asciiItem.setName(name); //- remember human-readable id
		asciiItem.setEnabled(isEnabled);
		keyMenu.add(asciiItem);

		//- Binary File
		String binaryTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_PGP_BINARY");
		JMenuItem binaryItem = new JMenuItem(binaryTitle);
		binaryItem.setActionCommand(id+"_Binary");
		binaryItem.addActionListener(this);
		binaryItem.setName(name); //- remember human-readable id
		binaryItem.setEnabled(isEnabled);
		keyMenu.add(binaryItem);

		//- XML File
		String xmlTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_GENERATE_XML");
		JMenuItem xmlItem = new JMenuItem(xmlTitle);
		xmlItem.setActionCommand(id+"_XML");
		xmlItem.addActionListener(this);
		xmlItem.setName(name); //- remember human-readable id
		xmlItem.setEnabled(hasXmlExtension);
		keyMenu.add(xmlItem);

		//- Calculate Only
		String calcTitle = AppContext.getString(
			ChecksumMenu.class, "ITEM_CALCULATE_ONLY");
		JMenuItem calcItem = new JMenuItem(calcTitle);
		calcItem.setActionCommand(id+"_Calc");
		calcItem.addActionListener(this);
		calcItem.setName(name); //- remember human-readable id
		// Callers pass their readability flag here, so unlike the algorithm items this one is
		// disabled for an unreadable selection.
		calcItem.setEnabled(hasCalcExtension);
		keyMenu.add(calcItem);

	}
        /**
	 Not supported by this menu.

	 @param files files
	 @param multiselect if more than one file can be selected
	 @return always an empty array
	*/
	public File[] selectFiles(
			File[] files, boolean multiselect){

		// Returns an empty array, never null.
		return new File[0];
	}
	/**
	 Not supported by this menu.
	
	 @param files files to check
	 @param showMessage if a message can be shown
	 @return always an empty array
	*/
	public File[] ignoreFiles(File[] files, boolean showMessage){

		return new File[0];
	}
	/**
	 Not supported by this menu.

	 @param selectedFiles files selected to be processed
	 @return always an empty array
	*/
	public File[] getSubfiles(
			File[] selectedFiles){

		return new File[0];
	}
	//- For Menu Processing ----------------------------------------------
	//- if all entries are readable files
	private static boolean allFilesReadable(File[] files){
		//- make sure some files are given
		if(files == null || files.length == 0){
			// A null or empty selection disables every readability-gated item; only the algorithm
			// Calculate Only items remain enabled.
			return false;
		}
		//- check if all files exist and can be read
		for(final File file : files){
			// isFile is false for directories and missing paths, so a single folder in the
			// selection disables the gated items for every file.
			if(!file.isFile()
					|| !file.exists()
					|| !file.canRead()){
				return false;
			}
		}
		
		return true;
	}
	//- if all files can be opened
	private static boolean allFileObjectsReadable(FileObject[] files){
		//- make sure some files are given
		if(files == null || files.length == 0){
			return false;
		}
		//- check if all files exist and can be read
		for(final FileObject file : files){
			// One object that is not a file, does not exist or cannot be read makes the whole
			// remote selection count as unreadable.
			if(!VFSUtils.isFile(file, false)
					|| !VFSUtils.exists(file, false)
					|| !VFSUtils.canRead(file, false)){
				return false;
			}
		}
		
		return true;
	}
	//-------------------------------------------------------------------------
	//- ActionListener                                              //
	//-------------------------------------------------------------------------

	/**
	 Handler for menu actions.

	 @param e event
	*/
	@Override
        public void actionPerformed(ActionEvent e){
		// run in another thread

		Thread generateThread = new Thread(() -> {
			//- get controller if possible
			ServiceRegistry controller = optionsWindow.getController();
			// The whole handler runs on the named thread started at the end, so service lookups,
			// the overwrite dialog and task creation happen off the thread that delivered the
			// click. It reads the selection fields when it runs, not when the click happened.
			FileBrowser fileBrowser = null;
			Service[] services = controller.findServices(FileBrowser.class);

			if (services.length >= 1) {
				// Only the first registered file browser is considered, and only if its component
				// is showing; a hidden browser counts as none.
				if (services[0].getComponent().isShowing()) {
					fileBrowser = (FileBrowser)services[0];
				}
			}
			//- exit if no file browser and files defined
			if(selectedFiles != null && fileBrowser == null){
				// A local selection with no visible file browser ends the action silently.
				return;
			}

			VfsBrowser vfsBrowser = null;
			services = controller.findServices(VfsBrowser.class);
			if(services.length >= 1){
				// The first VfsBrowser is taken whether or not it is showing.
				vfsBrowser = (VfsBrowser)services[0];
			}

			//- exit if no network browser and files defined
			if(selectedFileObjects != null && vfsBrowser == null){
				return;
			}

			//- extract filesystem (after exiting above if needed)
			VFSConnection fsConnection = null;
			// The connection is requested only for a remote selection; a local one passes null to
			// the task.
			if (selectedFileObjects != null) {
				fsConnection = vfsBrowser.getConnection();
			}

			//- get TaskPrinter interface
			TaskPrinter printer = null;
			// The printer and the check options are optional; if no service is registered, null is
			// passed on to the task.
			services = controller.findServices(TaskPrinter.class);
			if (services.length >= 1) {
				printer = (TaskPrinter)services[0];
			}

			//- get check options preferences
			com.lf.commons.options.Options optionsPreferences = null;
			services = controller.findServices(CheckOptions.class);
			if (services.length >= 1) {
				optionsPreferences = ((CheckOptions)services[0])
						.getOptions();
			}

			final String actionCommand = e.getActionCommand();

			// These two fixed commands must be tested before the split below. They contain no
			// underscore, so indexOf would return -1 and substring(0, -1) would throw.
			if (actionCommand.equals("generatewindow")) {
				optionsWindow.buttonGenerate_I18N.doClick();
				return;
			} else if (actionCommand.equals("refreshwindow")) {
				optionsWindow.buttonRefresh_I18N.doClick();
				return;
			}

			ImageIcon icon = optionsWindow.getIcon();

			// The command is split at its first underscore. For example, "SHA-256_BSD" gives id
			// "SHA-256" and type "BSD", and a key item's command gives its hex id and "ASCII",
			// "Binary", "XML" or "Calc".
			String id = actionCommand.substring(0, actionCommand.indexOf('_'));
			String type = actionCommand.substring(
					actionCommand.indexOf('_')+1);

			KeyPairInformation key = null;
			Hashtable keys = null;

			com.lf.commons.options.Options generateOptions = null;
			// An id starting with "0x" is treated as a key id from addPgpKeyItems; any other id is
			// treated as an algorithm name.
			if(id.startsWith("0x")){

				//- get pgp key
				com.lf.commons.pgp.PgpKeyring keyring = AppContext.getInstance().getKeyring();
				// The key is found again through the hex id in the command, so the key of the
				// chosen submenu is used even where several keys share its user id.
				key = keyring.findByKeyId(id);

				//- get key table
				keys = optionsWindow.getKeyTable();

				//- get options for the key
				generateOptions = optionsWindow.getKeyOptions(key, type);
			} else {
				// Algorithm options are fetched per algorithm and output type, e.g. ("MD5",
				// "GNU").
				generateOptions = optionsWindow.getAlgorithmOptions(id, type);
			}

			// These start as the whole stored selection. Calc uses them unchanged; every other
			// type narrows them to what the overwrite dialog returns.
			File[] chosenFiles = selectedFiles;
			FileObject[] chosenFileObjects = selectedFileObjects;

			//- choose target files unless only calculating
			if (!type.equals("Calc")){

				//- calc extension
				String ext = optionsWindow.getExtension(
						id, type);

				AppContext ac = AppContext.getInstance();

				// Each target name appends a dot and the extension to the full source path; for
				// example, /data/a.txt with extension md5 becomes /data/a.txt.md5.
				if (selectedFiles != null) {
					//- gen target filenames
					File[] targetFiles = new File[selectedFiles.length];
					for (int i = 0; i < selectedFiles.length; i++) {
						targetFiles[i] = new File(
								selectedFiles[i].toString() + "." + ext);
					}
					//- get the choices

					File[] choices = com.lf.commons.dialogs.OverwriteDialog.chooseFiles(
							ac.getMainFrame(),
							targetFiles,
							com.lf.commons.core.CommonsResources.getString("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE"));

					//- if all are cancelled
					if (choices == null || choices.length == 0) {
						// When the dialog returns null or an empty array, a five-second (5000 ms)
						// info message is shown and no task starts.
						final String NOOP = AppContext.getString(
								ChecksumMenu.class, "NOOP");
						ac.getMainFrame().getStatusBar().getMessageArea().showMessage(
								NOOP,
								com.lf.commons.ui.status.MessageType.INFO,
								5000);
						return;
					}

					//- map the chosen targets back to the source files
					chosenFiles = new File[choices.length];
					// Reversing the naming removes the extension and its dot. "/data/a.txt.md5"
					// has 15 characters; dropping 3 + 1 leaves "/data/a.txt". This relies on each
					// returned name ending in the suffix added above.
					for (int i = 0; i < choices.length; i++) {
						String oldFilename = choices[i].toString();
						chosenFiles[i] = new File(oldFilename.substring(
								0, oldFilename.length()-ext.length()-1));
					}
				} else {

					// Remote targets are resolved through the network manager from each object's
					// string form plus the dot and extension, the same rule as the local branch.
					VFSFileSystemManager vfsManager = VFSLibSettings.getManagerNetwork();

					//- gen target filenames
					FileObject[] targetFiles = new FileObject[
							selectedFileObjects.length];
					for (int i = 0; i < selectedFileObjects.length; i++) {
						targetFiles[i] = VFSUtils.getURL(vfsManager,
								selectedFileObjects[i].toString() + "." + ext);
					}
					//-get choices
					FileObject[] choices = com.lf.commons.dialogs.OverwriteDialog.chooseFiles(
								ac.getMainFrame(),
								targetFiles,
								com.lf.commons.core.CommonsResources.getString("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE"));

					//- if all are cancelled
					if (choices == null || choices.length == 0) {
						final String NOOP = AppContext.getString(
								ChecksumMenu.class, "NOOP");
						ac.getMainFrame().getStatusBar().getMessageArea().showMessage(
								NOOP,
								com.lf.commons.ui.status.MessageType.INFO,
								5000);
						return;
					}

					//- map the chosen targets back to the source files
					chosenFileObjects = new FileObject[choices.length];
					// The suffix is stripped the same way and the result is resolved back to a
					// file object. Afterwards the overwrite option is set to true for the
					// remaining targets; for Calc it keeps its configured value.
					for (int i = 0; i < choices.length; i++) {
						String oldFilename = choices[i].toString();
						chosenFileObjects[i] = VFSUtils.getURL(vfsManager,
								oldFilename.substring(
								0, oldFilename.length()-ext.length()-1));
					}
				}

				//- check overwrite (if generating a calc file, No Change)
				generateOptions.set(
						"checkBoxOverwrite", "true");
			}

			// The template name is read again here, when the action runs, so it can differ from
			// the one shown in the menu labels.
			String templateName = optionsWindow.getTemplateName();

			com.lf.commons.pgp.PgpKeyring keyring = AppContext.getInstance().getKeyring();

			// The chosen key is fetched from the keyring once more by its hex id just before the
			// task is built, then passed as a one-element array. Algorithm actions pass null for
			// both the key array and the key table.
			if (key != null) {
				key = keyring.findByKeyId(PgpUtils.toHexKeyId(key.getKeyID()));
			}

			// At most one of chosenFiles and chosenFileObjects is non-null, as set by the last
			// build call. The task runs through the controller with the window's icon.
			controller.runTask(GenerateTask.create(
				icon,
				chosenFiles,
				templateName,
				generateOptions,
				printer,
				fileBrowser,
				true,
				false,
				false,
				optionsPreferences,
				chosenFileObjects,
				null,
				-1L,
				vfsBrowser,
				(key == null ? null : new KeyPairInformation[]{key}),
				keys,
				keyring,
				fsConnection),
					icon,
					"GenerateTaskDialog", null);

		}, "[digester] Generate Handler");


		// actionPerformed returns as soon as the thread starts, so a second click starts another
		// handler alongside the first.
		generateThread.start();
	}

    /**
     * Mirrors buildFileMenuItems for virtual file system objects: the same fourteen algorithm
     * submenus, key submenus and window items, with readability checked through VFSUtils.
     */
    @Override
    public JMenuItem[] buildFileObjectMenuItems(FileObject[] files) {
        // Clearing the local selection routes the next action into the remote branch, which then
        // requires a VfsBrowser.
        selectedFiles = null;
		selectedFileObjects = files;

                com.lf.commons.options.Options  preferences 
				= optionsWindow.getOptions();
		//- main menu
		JMenu generateMenu = new JMenu(
				AppContext.getString(ChecksumMenu.class, "MENU_GENERATE"));


		//- check if files are readable
		boolean areFilesReadable = allFileObjectsReadable(files);
		String xmlExtension = (String)preferences.get(
				"textFieldXMLExtension", String.class);
		boolean hasXmlExtension = areFilesReadable && xmlExtension != null
				&& !xmlExtension.trim().isEmpty();


		//- add algorithms
		String extension = null;

		extension = (String)preferences.get(
				"textFieldMD2", String.class);
		addAlgorithmItems("MD2", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldMD4", String.class);
		addAlgorithmItems("MD4", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldMD5", String.class);
		addAlgorithmItems("MD5", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD128", String.class);
		addAlgorithmItems("RIPEMD128", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD160", String.class);
		addAlgorithmItems("RIPEMD160", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD256", String.class);
		addAlgorithmItems("RIPEMD256", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldRIPEMD320", String.class);
		addAlgorithmItems("RIPEMD320", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA1", String.class);
		addAlgorithmItems("SHA-1", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA224", String.class);
		addAlgorithmItems("SHA-224", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA256", String.class);
		addAlgorithmItems("SHA-256", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA384", String.class);
		addAlgorithmItems("SHA-384", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldSHA512", String.class);
		addAlgorithmItems("SHA-512", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldTiger", String.class);
		addAlgorithmItems("Tiger", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);

		extension = (String)preferences.get(
				"textFieldWhirlpool", String.class);
		addAlgorithmItems("Whirlpool", generateMenu,
				areFilesReadable && extension != null
				&& !extension.trim().isEmpty(), hasXmlExtension, true);


		//- PGP menu
                JMenu generateSigMenu = new JMenu(
				AppContext.getString(ChecksumMenu.class, "MENU_GENERATE_PGP"));

                com.lf.commons.pgp.PgpKeyring keyring = AppContext.getInstance().getKeyring();
		String pgpExtension = (String)preferences.get(
				"textFieldPGPExtension", String.class);
		boolean hasPgpExtension = areFilesReadable && pgpExtension != null
				&& !pgpExtension.trim().isEmpty();

		for(KeyPairInformation pgpKey : keyring.listKeys(null)){
			try {
                            addPgpKeyItems(pgpKey, generateSigMenu, hasPgpExtension, hasXmlExtension, areFilesReadable);
			} catch (Exception ignore) {}
		}

		if (generateSigMenu.getItemCount() == 0) {
			// No keys
			String label = AppContext.getString(ChecksumMenu.class, "ITEM_NO_KEYS");
			JMenuItem nokeysItem = new JMenuItem(label);
			nokeysItem.setEnabled(false);
			generateSigMenu.add(nokeysItem);
		}

		//- Window menu
		optionsWindow.updateState();
		String templateName = optionsWindow.getTemplateName();

		//- Menu Item: Generate Window
		String windowTitle = AppContext.getString(ChecksumMenu.class, "ITEM_GENERATE_WINDOW",
				new String[]{"(%template%)"}, new String[]{templateName});
		JMenuItem generateWindowItem = new JMenuItem(windowTitle);
		generateWindowItem.setActionCommand("generatewindow");
		generateWindowItem.setEnabled(optionsWindow.buttonGenerate_I18N.isEnabled());
		generateWindowItem.addActionListener(this);

		//- Menu Item: Refresh Window
		windowTitle = AppContext.getString(ChecksumMenu.class, "ITEM_REFRESH_WINDOW",
				new String[]{"(%template%)"}, new String[]{templateName});
		JMenuItem refreshWindowItem = new JMenuItem(windowTitle);
		refreshWindowItem.setActionCommand("refreshwindow");
		refreshWindowItem.setEnabled(optionsWindow.buttonRefresh_I18N.isEnabled());
		refreshWindowItem.addActionListener(this);


		return new JMenuItem[]{
			generateMenu, generateSigMenu,
			generateWindowItem, refreshWindowItem
		};
    }

    @Override
    public FileObject[] selectFileObjects(FileObject[] folder, boolean multiselect) {
        // Returns FileObject's shared empty array, never null.
        return FileObject.EMPTY_ARRAY;
    }

    @Override
    public FileObject[] ignoreFileObjects(FileObject[] file, boolean showMessage) {
        return FileObject.EMPTY_ARRAY;
    }

    @Override
    public FileObject[] getSubfileObjects(FileObject[] selectedFiles) {
        return FileObject.EMPTY_ARRAY;
    }

}
