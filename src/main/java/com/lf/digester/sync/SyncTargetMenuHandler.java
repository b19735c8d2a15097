/*
 * Routes the Swing events of a sync window (button actions, popup-menu choices, item, list, table,
 * document and change events, mouse presses) to that window and to dialogs and tasks. Many events
 * just call window.refresh(); actionPerformed defers its work to the event queue and then
 * dispatches on the event source, the action command or the menu item's text. showPopupMenu stores
 * the clicked target's key as the action command of every popup item, and actionPerformed reads
 * that key back to find the target. The sync button and adding a target do their work on new
 * threads. Template events keep window.templateStore.templates in step with the selectors.
 */
package com.lf.digester.sync;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.MessageDialog;
import com.lf.commons.dialog.WindowHelper;
import com.lf.commons.dialog.config.DialogSuppression;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.options.Options;
import com.lf.commons.options.OptionsHelper;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.service.Service;
import com.lf.commons.service.data.DataSourceProvider;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.service.warning.WarningProvider;
import com.lf.commons.ui.ListenerHelper;
import com.lf.commons.ui.item.Descriptor;
import com.lf.commons.ui.item.DescriptorListener;
import com.lf.commons.ui.item.DescriptorView;
import com.lf.commons.ui.item.TemplateListener;
import com.lf.commons.ui.item.TemplateSelector;
import com.lf.commons.ui.status.MessageType;
import com.lf.commons.ui.validation.NameValidator;
import com.lf.commons.util.ArrayHelper;
import com.lf.commons.util.OrderedMap;
import com.lf.commons.util.StringHelper;
import com.lf.commons.widgets.selection.CheckList;
import com.lf.digester.cli.CommandLine;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.DialogRegistry;
import com.lf.digester.core.TaskSink;
import com.lf.digester.gui.GuiMessages;
import com.lf.digester.check.CheckOptions;
import com.lf.commons.gui.TaskDialog;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Controller for table / list events.
 *
 */
public class SyncTargetMenuHandler extends MouseAdapter
    implements
    TemplateListener,
    DescriptorListener,
    ActionListener,
    ItemListener,
    ChangeListener,
    DocumentListener,
    ListSelectionListener,
    TableModelListener {

    // ----------------------------------------------------------------------------
    // Variables


    protected SyncWindow window = null;

    /**
     * When true, itemStateChanged returns before offering to apply an options template; this class
     * only reads the flag and does not set it.
     */
    protected boolean suppressed = false;

    /**
     * Built once in the constructor and reused for every target; showPopupMenu re-targets it
     * before each show.
     */
    protected JPopupMenu popupMenu;

    /**
     * Each item's action command is overwritten by showPopupMenu with the key of the target under
     * the mouse. actionPerformed tells the items apart by comparing their text with the localized
     * messages, not by reference, so the labels must stay distinct.
     */
    protected JMenuItem addItem;
    protected JMenuItem renameItem;
    protected JMenuItem moveUpItem;
    protected JMenuItem moveDownItem;
    protected JMenuItem flipItem;
    protected JMenuItem closeThisItem;
    protected JMenuItem closeAllItem;

    // ----------------------------------------------------------------------------
    // Constructors


    /**
     * Initializes the handler - not to be used in the default Bean constructor
     */
    @Messages(
        value = {
            @Message(key = "ITEM_ADD",      text = "Add target set..."),
            @Message(key = "ITEM_RENAME",   text = "Rename..."),
            @Message(key = "ITEM_MOVE_UP",  text = "Move up"),
            @Message(key = "ITEM_MOVE_DOWN",text = "Move down"),
            @Message(key = "ITEM_FLIP",     text = "Flip with source set"),
            @Message(key = "ITEM_ALL",      text = "Close all"),
            @Message(key = "ITEM_THIS",     text = "Close this"),
            @Message(key = "BUTTON_DELETE",     text = "Delete"),
            @Message(key = "BUTTON_DELETE_ALL", text = "Delete All")
        }
    )
    public SyncTargetMenuHandler() throws InstantiationException {
        // Bean-style no-argument constructor: it leaves window null, so any handler would fail on
        // it.
        super();
        // Outside design time this constructor always throws, so runtime code must use the
        // SyncWindow constructor.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }


    /**
     * Initializes the target menu and handler
     *
     * @param window  The dialog window
     */
    public SyncTargetMenuHandler(SyncWindow window) {
        super();

        // Every handler dereferences window, so it must be non-null for the handler to work.
        this.window = window;

        // Popup menu:

        addItem        = new JMenuItem(       AppContext.getMessage(getClass(), "ITEM_ADD"));
        renameItem     = new JMenuItem(       AppContext.getMessage(getClass(), "ITEM_RENAME"));
        moveUpItem     = new JMenuItem(       AppContext.getMessage(getClass(), "ITEM_MOVE_UP"));
        moveDownItem   = new JMenuItem(       AppContext.getMessage(getClass(), "ITEM_MOVE_DOWN"));
        flipItem       = new JMenuItem(       AppContext.getMessage(getClass(), "ITEM_FLIP"));
        closeThisItem  = new JMenuItem( AppContext.getMessage(getClass(), "ITEM_THIS"));
        closeAllItem   = new JMenuItem( AppContext.getMessage(getClass(), "ITEM_ALL"));

        // Items are grouped by separators as add/rename/move, then flip, then the two close items.
        popupMenu = new JPopupMenu();

        popupMenu.add(addItem);
        popupMenu.add(renameItem);
        popupMenu.add(moveUpItem);
        popupMenu.add(moveDownItem);
        popupMenu.addSeparator();
        popupMenu.add(flipItem);
        popupMenu.addSeparator();
        popupMenu.add(closeThisItem);
        popupMenu.add(closeAllItem);

        // All seven items report to this handler. Their text is later matched against the same
        // message keys used here, so labels and keys must stay in step.
        addItem.addActionListener(this);
        renameItem.addActionListener(this);
        moveUpItem.addActionListener(this);
        moveDownItem.addActionListener(this);
        flipItem.addActionListener(this);
        closeThisItem.addActionListener(this);
        closeAllItem.addActionListener(this);
    }


    // ----------------------------------------------------------------------------
    // ChangeListener implementation


    /**
     * Invoked when the target of the listener has changed its state.
     *
     * @param e  ChangeEvent
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Any state change of a watched component redraws the window from its current state.
        window.refresh();
    }


    // ----------------------------------------------------------------------------
    // ListSelectionListener implementation


    /**
     * Called when the value of the list selection changes.
     * Updates the enabled state of the controls.
     *
     * Event is ignored unless if getValueIsAdjusting() returns false.
     *
     * @param e  The ListSelectionEvent.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag or range selection are skipped, so refresh runs once
        // per completed selection change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        window.refresh();
    }


    // ----------------------------------------------------------------------------
    // ActionListener implementation


    /**
     * Handler invoked when an action occurs.
     *
     * @param event  The ActionEvent object
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        // All handling is deferred to a later turn of the Swing event queue.
        SwingUtilities.invokeLater(() -> {

            // Get menu item source (if any)

            Object source = event.getSource();
            // Null for buttons and checkboxes; only popup items get a non-null value, which drives
            // the flip/close handling and the menu branches below.
            JMenuItem menuItem = (source instanceof JMenuItem ? (JMenuItem)source : null);

            // Dispatch action

            if ((source == window.syncCloseButton) || (source == window.digestCloseButton)) {
                // The close buttons are handled before any service lookup, so they still work when
                // no CheckOptions service is registered.
                CommonsApp.close(window.ownerWindow);
            } else {

                AppContext appContext = AppContext.getInstance();

                GuiMessages gui = appContext.getGuiMessages();
                ServiceRegistry services = gui.getDialogHost();

                TaskSink taskSink = appContext.getTaskSink();

                // Get a data source provider if available:
                Service[] dataSources = services.findServices(DataSourceProvider.class);
                // Only the first registered provider is used; with none, null is passed on to the
                // sync task.
                DataSourceProvider dataSource = (dataSources.length >= 1 ? (DataSourceProvider)dataSources[0] : null);

                // Get a warning provider, if any:
                Service[] warningProviders = services.findServices(WarningProvider.class);
                // Same rule as the data source: first registered warning provider, or null.
                WarningProvider warningProvider = (warningProviders.length >= 1 ? (WarningProvider)warningProviders[0] : null);

                // Get the check task's options, if there is any

                Service[] checkers = window.app.components.findServices(CheckOptions.class);
                // With no CheckOptions service, every action except the close buttons does nothing
                // at all, including rename, add, move and the sync button.
                if (checkers.length == 0) {
                    return; //================================================
                }
                // Taken from the first CheckOptions service and passed unchanged to
                // SyncTask.create.
                Options checkOptions = ((CheckOptions)checkers[0]).getOptions();

                // Handle flip/close menu items

                if (menuItem != null) {

                    // For popup items this holds the target key that showPopupMenu stored when the
                    // menu opened.
                    String actionCommand = menuItem.getActionCommand();

                    // Handle flip item

                    if (menuItem.getText().equals(AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_FLIP"))) {
                        // A missing key or a target no longer in the model makes the flip a silent
                        // no-op.
                        if (actionCommand != null) {
                            Descriptor descriptor = (Descriptor)window.targetModel.getItems().get(actionCommand);
                            if (descriptor != null) {
                                window.flipTarget((SyncTarget)descriptor.getValue());
                            }
                        }
                        // Return so the flip item never reaches the button dispatch further down.
                        return; //====================================================
                    }

                    // Handle close items

                    if (menuItem.getText().equals(AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_THIS"))) {
                        if (actionCommand != null) {
                            // The stored key is looked up in the model's item map; a target
                            // removed since the menu opened gives null and nothing is asked.
                            Descriptor descriptor = (Descriptor)window.targetModel.getItems().get(actionCommand);
                            if (descriptor != null) {
                                confirmDeleteTargets(new Descriptor[] {descriptor});
                            }
                        }
                        return; //=========================================================
                    } else if (menuItem.getText().equals(AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_ALL"))) {
                        // Close all ignores the clicked key and takes every descriptor currently
                        // in the model.
                        OrderedMap      items = window.targetModel.getItems();
                        Descriptor[] descriptors = new Descriptor[0];

                        for (Descriptor descriptor : (Vector<Descriptor>)(Vector)items.valueVector()) {
                            // The array grows by one element per descriptor and keeps the model's
                            // order, which is the order the delete prompts appear in.
                            descriptors = (Descriptor[])ArrayHelper.append(descriptors, descriptor);
                        }

                        confirmDeleteTargets(descriptors); // Ask user and delete
                        return; //==========================================================
                    }
                }

                // Handle click/press of button (flip and close menu items already handled above):

                String actionCommand = event.getActionCommand();

                // For popup items event.getActionCommand() returns the stored target key, not a
                // button command. The branches below therefore also compare menuItem's text, so
                // either a button or the matching menu item selects a branch.
                if (actionCommand.equals(window.buttonSync_I18N.getActionCommand())) {
                    // The whole sync setup, including the preselect dialog, runs on a new named
                    // thread rather than on the event thread that queued it.
                    new Thread(() -> {

                        // Options are read once from the window, and every later setting in this
                        // run comes from this snapshot.
                        Options options = window.getOptions();

                        // Get a results provider if results are enabled

                        TaskPrinter results = null;
                        // Results are on unless the option is stored as false; even then a
                        // TaskPrinter is used only if one is registered.
                        if (options.getBoolean("checkBoxResults", true)) {
                            Service[] resultProviders = services.findServices(TaskPrinter.class);
                            if (resultProviders.length >= 1) {
                                results = (TaskPrinter)resultProviders[0];
                            }
                        }

                        // Prepare for synchronization

                        ImageIcon  icon        = window.getIcon();
                        String     sourceName  = window.getSourceName();

                        // In sync-up mode the sync-up path is passed to the task; in sync-down
                        // mode it is null.
                        boolean    isSyncUp    = options.getBoolean("toggleSyncUp", false);
                        String     syncUpName  = (isSyncUp ? window.getSyncUpPath() : null);

                        // The sync task builds its map with true, while the CLI and Ant exports
                        // below pass false.
                        OrderedMap targetMap  = window.buildTargetMap(true);

                        // All four template values are looked up by the current source name, so
                        // they match the source that is synced.
                        String     templateName = window.templateStore.resolveName(sourceName);
                        boolean    isFlagged   = window.templateStore.isSourceFlagged(sourceName);
                        Hashtable  targetItems = window.templateStore.getTargetMapping(sourceName);
                        Hashtable  sourceItems = window.templateStore.getOriginMapping(sourceName);
                        // The names of the targets chosen in the window; the preselect step may
                        // thin this list.
                        String[]   selection   = window.getSelectedNames();

                        // If pre-select is set, let user de-select targets

                        if (options.getBoolean("checkBoxPreselect", false)) {
                            if (!isSyncUp) { // pre-select only occurs for sync down
                                // A null result means the user cancelled or unchecked everything;
                                // it skips the filtering and leads to the cancel message below.
                                selection = selectPreselectTargets(selection, sourceName);
                                if (selection != null) {
                                    // Both collections start empty and are filled only while
                                    // walking the preselect result.
                                    String[] selectedNames = new String[0];
                                    OrderedMap selectedTargetMap = new OrderedMap(0);
                                    // Once a position is unchecked, each target-map entry is
                                    // rebuilt without the elements at every unchecked position. The
                                    // code treats each list in targetMap as parallel to the
                                    // selection array. For a single key holding [a, b, c] with
                                    // position 1 unchecked, the stored array is [a, c].
                                    for (int i = 0; i < selection.length; i ++) {
                                        if (selection[i] == null) { // target is not selected
                                            // Store target as not included:
                                            Enumeration destinationsKeys = targetMap.keys();
                                            // Because every key is rebuilt from its full list
                                            // against the whole selection, repeating the rebuild
                                            // for several unchecked positions gives the same
                                            // result each time. For example, selection [x, null,
                                            // null] with a list [a, b, c] yields [a] on each pass.
                                            // No list may be longer than the selection, or
                                            // selection[j] goes out of bounds.
                                            while (destinationsKeys.hasMoreElements()) {
                                                Object[] destinationNames = new Object[0];
                                                Object destinationKey = destinationsKeys.nextElement();
                                                // Each map value is taken to be an Object array
                                                // indexed like the selection.
                                                Object[] list = (Object[])targetMap.get(destinationKey);
                                                for (int j = 0; j < list.length; j ++) {
                                                    if (selection[j] != null) {
                                                        destinationNames = (Object[])ArrayHelper.append(destinationNames, list[j]);
                                                    }
                                                }
                                                // put replaces the entry written for the same key on
                                                // any earlier pass.
                                                selectedTargetMap.put(destinationKey, destinationNames);
                                            }
                                        } else { // target is selected
                                            // selectedNames collects the names that stayed checked,
                                            // in their original order.
                                            selectedNames = (String[])ArrayHelper.append(selectedNames, selection[i]);
                                        }
                                    }
                                    // The filtered names and map replace the originals only when
                                    // at least one target was unchecked. When the lengths match,
                                    // the untouched targetMap and selection are kept, and the
                                    // empty selectedTargetMap is discarded.
                                    if (selection.length != selectedNames.length) {
                                        selection = selectedNames;
                                        targetMap = selectedTargetMap;
                                    }
                                }
                            }
                        }

                        // Dispatch task
                        if ((selection == null) || (selection.length == 0)) {
                            // A cancelled or empty selection starts no task and shows the cancel
                            // text in the status bar for 5000 ms.
                            String cancelMessage = AppContext.getMessage(SyncWindow.class, "PRESELECT_CANCELLED");
                            services.getStatusBar().showMessage(cancelMessage, MessageType.DEFAULT, 5000);
                        } else {
                            // The chosen names and the target map are logged at CONFIG before the
                            // task starts.
                            AppContext.log(Level.CONFIG, "targets=" + StringHelper.join(selection, ", "));
                            AppContext.log(Level.CONFIG, SyncLog.describe(targetMap, selection));
                            // SyncTask.create takes its arguments by position, so any change to
                            // its parameters must keep this order. The task is run through the
                            // dialog host with the window icon and the named message set.
                            services.runTask(
                                SyncTask.create(
                                    icon, sourceName, targetMap, selection,
                                    options, results,
                                    true, false,
                                    checkOptions,
                                    dataSource, warningProvider, window.configStore.getDefaults(),
                                    null,
                                    -1L,
                                    templateName,
                                    isFlagged,
                                    targetItems,
                                    sourceItems,
                                    isSyncUp,
                                    syncUpName
                                ),
                                icon, "SyncTaskDialogMessages", null
                            );
                        }
                    }, "[digester] Sync Window Sync").start();

                } else if (actionCommand.equals(window.buttonCLIArgs_I18N.getActionCommand())) {

                    // The CLI dialog reuses a plain MessageDialog: Cancel is removed and OK is
                    // relabeled as Close, leaving a single button.
                    String borderTitle = AppContext.getMessage(SyncWindow.class, "CLI_ARGS_BORDERTITLE");
                    MessageDialog textDialog = MessageDialog.create(gui, borderTitle, borderTitle, null);

                    // This cast chain requires the dialog content to be a JScrollPane whose
                    // viewport shows a JEditorPane; other content throws ClassCastException.
                    JEditorPane textArea = (JEditorPane)((JScrollPane)textDialog.getContent()).getViewport().getView();

                    textDialog.setTitle(AppContext.getMessage(SyncWindow.class, "CLI_ARGS_TITLE"));
                    textDialog.getCancelButton().getParent().remove(textDialog.getCancelButton());
                    textDialog.getOkButton().setText(AppContext.getMessage(SyncWindow.class, "CLI_ARGS_CLOSE"));
                    textDialog.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_SYNC_CLI_ARGS"));
                    textDialog.setCancelKey(KeyEvent.VK_ESCAPE);
                    AppContext.getInstance().decorate(textDialog);
                    // The dialog is registered with the task sink under "SyncCLIArgs" only while
                    // it is shown and is removed once showDialog returns.
                    taskSink.addDialog("SyncCLIArgs", textDialog);

                    // Convert options of this window (no closed sets) to CLI arguments:

                    textArea.setText(StringHelper.join(CommandLine.toArguments(
                        window.getOptions(), false, window.buildTargetMap(false), window.getSyncUpPath(), window.getSelectedNames()
                    ), " "));
                    // The generated arguments are shown for copying and cannot be edited.
                    textArea.setEditable(false);

                    textDialog.showDialog(); // show modal and wait for button click to return

                    taskSink.removeDialog("SyncCLIArgs");

                } else if (actionCommand.equals(window.buttonAnt_I18N.getActionCommand())) {

                    // Built exactly like the CLI dialog, but with the Ant title, Close label and
                    // help id.
                    String borderTitle = AppContext.getMessage(SyncWindow.class, "ANT_BORDERTITLE");
                    MessageDialog textDialog = MessageDialog.create(gui, borderTitle, borderTitle, null);
                    JEditorPane textArea = (JEditorPane)((JScrollPane)textDialog.getContent()).getViewport().getView();
                    textDialog.setTitle(AppContext.getMessage(SyncWindow.class, "ANT_TITLE"));
                    textDialog.getCancelButton().getParent().remove(textDialog.getCancelButton());
                    textDialog.getOkButton().setText(AppContext.getMessage(SyncWindow.class, "ANT_CLOSE"));
                    textDialog.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_SYNC_ANT"));
                    textDialog.setCancelKey(KeyEvent.VK_ESCAPE);
                    AppContext.getInstance().decorate(textDialog);
                    // Registered under "SyncAnt" for the time the modal dialog is up.
                    taskSink.addDialog("SyncAnt", textDialog);

                    // Convert options of this window to an Ant task:

                    textArea.setText(CommandLine.toAntTask(
                        window.getOptions(), window.getSyncUpPath(), window.buildTargetMap(false), window.getSelectedNames()
                    ));

                    textDialog.showDialog(); // show modal and wait for button click to return

                    taskSink.removeDialog("SyncAnt");

                } else if (actionCommand.equals(window.buttonRenameTarget_I18N.getActionCommand())
                    || (menuItem != null) && menuItem.getText().equals(
                        AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_RENAME")
                    )
                ) {

                    // Check for renaming conflicts:

                    String title = AppContext.getMessage(SyncWindow.class, "ASK_RENAME");
                    // The same uniqueness hint is used for the rename and the add dialogs.
                    String label = AppContext.getMessage(SyncWindow.class, "HINT_UNIQUE_NAME");

                    InputDialog inputDialog = InputDialog.create(window, window.buttonRenameTarget_I18N.getIcon(), title, label);
                    inputDialog.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_INPUT_DIALOG_RENAME_SYNC_TARGET"));

                    // The window's selected target is the default; a popup item replaces it with
                    // the target whose key was right-clicked.
                    SyncTarget target = window.getSelectedTarget();
                    if (menuItem != null) {
                        target = window.findTarget(menuItem.getActionCommand());
                    }
                    // No target means nothing to rename, so the dialog is never shown.
                    if (target == null) {
                        return; //================================================
                    }
                    String oldName = window.getTargetName(target);

                    // The current name is blanked in the forbidden list so the user may keep or
                    // re-type it. For example, renaming B among [A, B, C] validates against [A,
                    // null, C]. Only the first equal entry is blanked.
                    String[] forbiddenNames = window.getTargetNames();
                    for (int i = 0; i < forbiddenNames.length; i ++) {
                        if (forbiddenNames[i].equals(oldName)) {
                            forbiddenNames[i] = null;
                            break;
                        }
                    }

                    inputDialog.setValidator(new NameValidator(forbiddenNames));
                    inputDialog.setInput(oldName, true);

                    inputDialog.setCancelKey(KeyEvent.VK_ESCAPE);
                    AppContext.getInstance().decorate(inputDialog);
                    // The rename dialog is fixed at 440 by 220 pixels.
                    inputDialog.setSize(new Dimension(440, 220));
                    // registerDialog and endDialog bracket the modal call under the same name.
                    AppContext.registerDialog("InputDialogSyncTargetRename", inputDialog);
                    int confirm = inputDialog.showDialog();
                    AppContext.endDialog("InputDialogSyncTargetRename");

                    // Cancelling or closing the dialog aborts the rename without changes.
                    if ((confirm == InputDialog.CANCELLED) || (confirm == InputDialog.CLOSED)) {
                        return; //===========================================================
                    }

                    String newName = inputDialog.getInput();
                    // Confirming the unchanged name returns without calling renameTarget.
                    if (newName.equals(oldName)) {
                        return; //===========================================================
                    }

                    // The rename itself is done by the window with the target and the validated
                    // name.
                    window.renameTarget(target, newName);

                } else if (actionCommand.equals(window.buttonAddTarget_I18N.getActionCommand())
                    || (menuItem != null) && menuItem.getText().equals(
                        AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_ADD")
                    )
                ) {

                    // Check for naming conflicts:

                    String title = AppContext.getMessage(SyncWindow.class, "ASK_ADD_TARGET");
                    String label = AppContext.getMessage(SyncWindow.class, "HINT_UNIQUE_NAME");

                    InputDialog inputDialog = InputDialog.create(window, window.buttonRenameTarget_I18N.getIcon(), title, label);
                    inputDialog.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_INPUT_DIALOG_ADD_SYNC_TARGET"));

                    // Unlike rename, every existing name is forbidden, so the new target gets a
                    // name not yet in use.
                    String[] targetNames = window.getTargetNames();
                    inputDialog.setValidator(new NameValidator(targetNames));

                    inputDialog.setCancelKey(KeyEvent.VK_ESCAPE);
                    AppContext.getInstance().decorate(inputDialog);
                    inputDialog.setSize(new Dimension(440, 220));
                    AppContext.registerDialog("InputDialogSyncTargetAdd", inputDialog);
                    int confirm = inputDialog.showDialog();
                    AppContext.endDialog("InputDialogSyncTargetAdd");

                    // Cancel or close adds nothing; the window is not refreshed either.
                    if ((confirm == InputDialog.CANCELLED) || (confirm == InputDialog.CLOSED)) {
                        return; //===========================================================
                    }

                    // The new target copies its settings from the selected target, or from a
                    // default target when none is selected.
                    SyncTarget target = window.getSelectedTarget();
                    if (target == null) {
                        target = window.createDefaultTarget();
                    }

                    // A final copy is needed because target is reassigned above and the worker
                    // lambda can only capture an effectively final variable.
                    final SyncTarget finalTarget = target;

                    String newName = inputDialog.getInput();
                    // The target named by the dialog is found or created before its settings are
                    // copied into it.
                    SyncTarget newTarget = (SyncTarget)window.findOrCreateTarget(newName, true).getValue();

                    if (target != null) {
                        // On a worker thread the "targets" unit is written from the old target
                        // into a fresh Options and read back into the new target. The new target
                        // is then updated with an empty array and the window is refreshed.
                        new Thread(() -> {

                            Options options = new Options();
                            finalTarget.storeUnit("targets", options);
                            newTarget.configureUnit("targets", options);
                            newTarget.update(new Object[0]);

                            window.refresh();

                        }, "[digester] Sync Window Add").start();
                    } else {
                        // Reached only if createDefaultTarget returned null: no settings are
                        // copied and the window is just refreshed.
                        window.refresh();
                    }

                } else if (actionCommand.equals(window.buttonUpTarget_I18N.getActionCommand())
                    || (menuItem != null) && menuItem.getText().equals(
                        AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_MOVE_UP")
                    )
                ) {
                    // Uses the same target choice as rename: the selection, or the right-clicked
                    // key for a popup item.
                    SyncTarget target = window.getSelectedTarget();
                    if (menuItem != null) {
                        target = window.findTarget(menuItem.getActionCommand());
                    }
                    if (target == null) {
                        return;
                    }
                    // The model reorders the entry for this target, and the refresh shows the new
                    // order.
                    window.targetModel.moveUp(window.toModelEntry(target));
                    window.refresh();

                } else if (actionCommand.equals(window.buttonDownTarget_I18N.getActionCommand())
                    || (menuItem != null) && menuItem.getText().equals(
                        AppContext.getMessage(SyncTargetMenuHandler.class, "ITEM_MOVE_DOWN")
                    )
                ) {
                    // Mirrors move up and reorders through moveDown.
                    SyncTarget target = window.getSelectedTarget();
                    if (menuItem != null) {
                        target = window.findTarget(menuItem.getActionCommand());
                    }
                    if (target == null){
                        return;
                    }
                    window.targetModel.moveDown(window.toModelEntry(target));
                    window.refresh();

                } else if (source == window.checkBoxOverwrite_I18N) {
                    // Checking overwrite asks for confirmation, and the dialog's answer becomes
                    // the checkbox state. Unchecking needs no confirmation.
                    JCheckBox checker = (JCheckBox)source;
                    if (checker.isSelected()) {
                        String helpId = AppContext.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_DATALOSS");
                        // The action listeners are detached while the state is set and reattached
                        // right after, in the same order.
                        ActionListener[] listeners = ListenerHelper.removeActionListeners(checker);
                        checker.setSelected(ChoiceDialog.confirmDataLoss(window.getFrame(), helpId));
                        ListenerHelper.addActionListeners(checker, listeners);
                    }

                } else {
                    // Every other action from a watched component just refreshes the window.
                    window.refresh();
                }
            }
         });
    }


    // ----------------------------------------------------------------------------
    // ItemListener implementation


    /**
     * Handles item selection.  May ask whether the options of the selected template
     * should be applied.
     *
     * @param event  An ItemEvent whose source is a selectable object and whose
     *               state changed
     */
    @Override
    public void itemStateChanged(ItemEvent event) {

        // Only take action when the item has been selected, i.e., when it flipped into the new state:

        if (event.getStateChange() == ItemEvent.DESELECTED) {
            // Each selection change fires a DESELECTED for the old item and a SELECTED for the new
            // one; acting on SELECTED only handles each change once.
            return;
        }

        // Only the options template selector gets the apply-template dialog; every other item
        // source reloads from the template selector.
        if (event.getSource() == window.optionsTemplateSelector.getComponent()) {

            // Avoid double dialog:
            if (DialogRegistry.getInstance().contains(DialogRegistry.TASK_DIALOG)) {
                // The prompt is not shown while a task dialog from the registry is visible.
                TaskDialog running = (TaskDialog)DialogRegistry.getInstance().get(
                    DialogRegistry.TASK_DIALOG
                );
                if ((running != null) && running.isShowing()) {
                    return; //================================================
                }
            }

            // Only continue if refresh is not suppressed:

            if (suppressed) {
                return; //=======================================================
            }

            // Check required application components:

            String template = window.optionsTemplateSelector.getSelectedName();
            // A null or empty name means no template is chosen, so there is nothing to apply.
            if (template == null) {
                return; //=======================================================
            }
            if (template.equals("")) {
                return; //======================================================
            }

            // A template the store cannot load ends the handling without any dialog.
            Options templateOptions = window.configStore.load(template, false);
            if (templateOptions == null) {
                return; //=======================================================
            }

            AppContext appContext = AppContext.getInstance();
            TaskSink taskSink = appContext.getTaskSink();
            // When the user has turned off this question, showFlag returns false and the method
            // returns, so the template's values are not applied at all.
            if (!DialogSuppression.showFlag(
                    "OptionsSuppressed", taskSink.getProperties(), "SUPPRESSED_SYNC_GENERATE_OPTIONS", true
                )
            ) {
                return; //===================================================
            }

            // Confirm decision to update configuration settings:

            AppContext.log(Level.CONFIG, "itemStateChanged(): template=" + template);

            ChoiceDialog confirm = ChoiceDialog.createQuestionDialog(window.getFrame());
            confirm.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_GENERATE_OPTIONS"));
            // %id% is replaced by the template name; quoteReplacement keeps any $ or backslash in
            // the name literal.
            confirm.setMessage(AppContext.getMessage(SyncWindow.class, "ASK_GENERATE_OPTIONS").replaceAll("(%id%)", Matcher.quoteReplacement(template)));

            // The "don't show again" box starts unchecked each time the dialog opens.
            confirm.setCheckBox(
                AppContext.getMessage(SyncWindow.class, "DIALOG_NO_SHOW"),
                false
            );

            confirm.setCancelKey(KeyEvent.VK_ESCAPE);
            AppContext.getInstance().decorate(confirm);

            confirm.setSize(new Dimension(500, 270));
            // Apply is the first button added and Cancel the second; the default button index 1
            // makes Cancel the default.
            confirm.addButton(AppContext.getMessage(SyncWindow.class, "BUTTON_APPLY")).setName("BUTTON_APPLY");
            confirm.addStandardButton(2).setName("BUTTON_CANCEL");
            confirm.setDefaultButton(1);

            AppContext.registerDialog("ChoiceDialogSyncGenerateOptions", confirm);
            int    answer = confirm.showDialog();
            // Stored after every answer, including Cancel: ticking the box stores false, and later
            // events then stop at the showFlag check above.
            DialogSuppression.showFlag(
                "OptionsSuppressed", taskSink.getProperties(), "SUPPRESSED_SYNC_GENERATE_OPTIONS", !confirm.isCheckBoxSelected()
            );
            AppContext.endDialog("ChoiceDialogSyncGenerateOptions");

            // Answer 1 is Cancel and -1 is the dialog being closed; only answer 0 (Apply) copies
            // the template.
            if ((answer == 1) || (answer == -1)) {
                return; //==========================================================================
            }

            // Copy the template's values into the controls:

            window.checkBoxTimestampGNUBSD_I18N.setSelected( templateOptions.getBoolean("checkBoxSkipTimestampGNUBSD", true));
            // Skip options absent from the template default to true.
            window.checkBoxTimestampPGP_I18N.setSelected(    templateOptions.getBoolean("checkBoxSkipTimestampPGP",    true));
            window.checkBoxTimestampXML_I18N.setSelected(    templateOptions.getBoolean("checkBoxSkipTimestampXML",    true));

            window.checkBoxEntrySizeXML_I18N.setSelected(    templateOptions.getBoolean("checkBoxSkipEntrySizeXML",    true));
            window.checkBoxEntryTimestampXML_I18N.setSelected(templateOptions.getBoolean("checkBoxSkipEntryTimestampXML",true));

            // Absent format options also default to true.
            window.checkBoxGNUTarget_I18N.setSelected( templateOptions.getBoolean("checkBoxGNUTarget", true));
            window.checkBoxGNUDir_I18N.setSelected(    templateOptions.getBoolean("checkBoxGNUDir",    true));
            window.checkBoxBSDTarget_I18N.setSelected( templateOptions.getBoolean("checkBoxBSDTarget", true));
            window.checkBoxBSDDir_I18N.setSelected(    templateOptions.getBoolean("checkBoxBSDDir",    true));
            window.checkBoxPGPTarget_I18N.setSelected( templateOptions.getBoolean("checkBoxPGPTarget", true));
            window.checkBoxXMLTarget_I18N.setSelected( templateOptions.getBoolean("checkBoxXMLTarget", true));
            window.checkBoxXMLDir_I18N.setSelected(    templateOptions.getBoolean("checkBoxXMLDir",    true));

            // The derived flags come from the checkboxes just set, not from the template. For
            // example, with only BSDDir true, anyGnuBsd is true and anyXml false, so file sizes
            // are checked and the three XML-only boxes are cleared.
            boolean anyGnuBsd = window.checkBoxGNUTarget_I18N.isSelected() ||
                window.checkBoxGNUDir_I18N.isSelected() ||
                window.checkBoxBSDTarget_I18N.isSelected() ||
                window.checkBoxBSDDir_I18N.isSelected();
            boolean anyXml = window.checkBoxXMLTarget_I18N.isSelected() ||
                window.checkBoxXMLDir_I18N.isSelected();

            // File sizes follow any selected format, while the XML size, timestamp and
            // intermediate boxes follow the XML formats only.
            window.checkBoxFileSizes_I18N.setSelected(anyGnuBsd || anyXml);
            window.checkBoxXMLFileSizes_I18N.setSelected(anyXml);
            window.checkBoxXMLTimestamps_I18N.setSelected(anyXml);
            window.checkBoxIntermediates_I18N.setSelected(anyXml);

            // For digests absent from the template, only MD5 defaults to selected.
            window.checkBoxMD2_I18N.       setSelected(templateOptions.getBoolean("checkBoxMD2",        false));
            window.checkBoxMD4_I18N.       setSelected(templateOptions.getBoolean("checkBoxMD4",        false));
            window.checkBoxMD5_I18N.       setSelected(templateOptions.getBoolean("checkBoxMD5",        true));
            window.checkBoxRIPEMD128_I18N. setSelected(templateOptions.getBoolean("checkBoxRIPEMD128",  false));
            window.checkBoxRIPEMD160_I18N. setSelected(templateOptions.getBoolean("checkBoxRIPEMD160",  false));
            window.checkBoxRIPEMD256_I18N. setSelected(templateOptions.getBoolean("checkBoxRIPEMD256",  false));
            window.checkBoxRIPEMD320_I18N. setSelected(templateOptions.getBoolean("checkBoxRIPEMD320",  false));
            window.checkBoxSHA1_I18N.      setSelected(templateOptions.getBoolean("checkBoxSHA1",       false));
            window.checkBoxSHA224_I18N.    setSelected(templateOptions.getBoolean("checkBoxSHA224",     false));
            window.checkBoxSHA256_I18N.    setSelected(templateOptions.getBoolean("checkBoxSHA256",     false));
            window.checkBoxSHA384_I18N.    setSelected(templateOptions.getBoolean("checkBoxSHA384",     false));
            window.checkBoxSHA512_I18N.    setSelected(templateOptions.getBoolean("checkBoxSHA512",     false));
            window.checkBoxTiger_I18N.     setSelected(templateOptions.getBoolean("checkBoxTiger",      false));
            window.checkBoxWhirlpool_I18N. setSelected(templateOptions.getBoolean("checkBoxWhirlpool",  false));

            String msg = AppContext.getMessage(SyncWindow.class, "GENERATE_OPTIONS_APPLIED");
            // The applied message stays in the status bar for 5000 ms.
            appContext.getGuiMessages().getDialogHost().getStatusBar().showMessage(msg, MessageType.DEFAULT, 5000);

        } else {
            // Events from any other item source switch the window to the template selector's
            // current template.
            refreshFromTemplate();
        }
    }


    // ----------------------------------------------------------------------------
    // TemplateListener implementation


    /**
     * Called when a template name is added, removed or replaced.
     *
     * @param source   The TemplateSelector that triggered this event.
     * @param action   1: name added; 2: name removed; 3: name replaced
     * @param oldName  Name added or removed, or old name if replaced
     * @param newName  If added: template to copy (null for defaults); if replaced: new name
     */
    @Override
    public void templatesChanged(TemplateSelector source, int action, String oldName, String newName) {
        // Only changes from the window's own template selector update the in-memory map; any other
        // selector makes the window reload its templates.
        if (source == window.templateSelector) {
            // The selected template is applied to the window before the map is changed.
            window.selectTemplate(window.templateSelector.getSelectedTemplate());
            // Action 1 stores a copy under oldName, so later edits never change the source
            // template. The copy comes from the newName template, or from the defaults when
            // newName is null.
            if (action == 1) {
                Options options = new Options();
                if (newName != null) {
                    OptionsHelper.copy(
                        (Options)window.templateStore.templates.get(newName), options
                    );
                } else {
                    OptionsHelper.copy(window.templateStore.defaultOptions, options);
                }
                window.templateStore.templates.put(oldName, options);
            } else if (action == 2) {
                // Action 2 drops the template's options from the map.
                window.templateStore.templates.remove(oldName);
            } else if (action == 3) {
                // Action 3 moves the same Options object from the old key to the new one.
                Options options = (Options)window.templateStore.templates.remove(oldName);
                window.templateStore.templates.put(newName, options);
            }
        } else {
            window.reloadTemplates();
        }
    }


    // ----------------------------------------------------------------------------
    // Helper methods


    /**
     * Loads the selected item from the template selector.
     */
    protected void refreshFromTemplate() {
        // If the current template differs from the newly selected one, the window is first
        // re-selected on the current template. Then the new name becomes current and its stored
        // options are applied.
        String newTemplate = window.templateSelector.getSelectedTemplate();
        if (window.templateStore.currentTemplate != null && !window.templateStore.currentTemplate.equals(newTemplate)) {
            window.selectTemplate(window.templateStore.currentTemplate);
        }
        window.templateStore.currentTemplate = newTemplate;

        Options options = (Options)window.templateStore.templates.get(window.templateStore.currentTemplate);
        window.applyOptions(options);
    }


    /**
     * Called when a target is selected.  Updates window if necessary.
     *
     * @param target  The target that has been selected.
     */
    public void targetSelected(Descriptor target) {
        // Selecting a target only refreshes the window so its controls match.
        window.refresh();
    }


    /**
     * Called when a target is deselected.
     *
     * @param target  The target that has been deselected.
     */
    public void targetDeselected(Descriptor target) {
        // Deselecting refreshes the window in the same way.
        window.refresh();
    }


    /**
     * Called when a target is to be removed.
     *
     * @param target  The target to be removed.
     */
    public void deleteTarget(Descriptor target) {
        // A single removal goes through the same confirmation dialog as closing from the popup
        // menu.
        confirmDeleteTargets(new Descriptor[] {target}); // Ask user and delete if yes
    }


    /**
     * Confirms deletion of targets.
     *
     * @param descriptors  The descriptors to delete.
     */
    protected void confirmDeleteTargets(Descriptor[] descriptors) {

        // Null or empty input returns without showing any dialog.
        if ((descriptors == null) || (descriptors.length == 0)) {
            return;
        }

        // Set by the all-buttons: deleteAll collects each remaining descriptor without asking, and
        // keepAll skips each remaining one.
        boolean deleteAll = false; // delete the remaining targets without asking
        boolean keepAll   = false; // keep the remaining targets without asking

        // Deletions are only collected here and carried out after every answer, so Cancel on any
        // prompt removes nothing.
        Vector deletedDescriptors = new Vector(0);

        for (Descriptor descriptor : descriptors) {

            if (deleteAll) {
                deletedDescriptors.addElement(descriptor);
            } else if (!keepAll) {

                // Seek confirmation:

                ChoiceDialog confirm = ChoiceDialog.createWarningDialog(window.getFrame());
                confirm.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_TARGET_DELETE"));
                // The target's display name is put into the warning text through the %id%
                // placeholder.
                SyncTarget target = (SyncTarget)descriptor.getValue();
                String name = window.getTargetName(target);
                confirm.setMessage(
                    AppContext.getMessage(SyncWindow.class, "ASK_DELETE_TARGET").replaceAll("(%id%)", Matcher.quoteReplacement(name))
                );
                confirm.setCancelKey(KeyEvent.VK_ESCAPE);
                AppContext.getInstance().decorate(confirm);
                confirm.setSize(new Dimension(440, 220));
                confirm.addButton(AppContext.getMessage(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");

                JButton yesToAll = confirm.addButton(AppContext.getMessage(getClass(), "BUTTON_DELETE_ALL"));
                yesToAll.setName("BUTTON_DELETE_ALL");
                // Delete All and Keep All are enabled only when at least two descriptors were
                // passed in.
                yesToAll.setEnabled(descriptors.length >= 2);

                confirm.addButton(CommonsApp.getMessage(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");

                JButton keepAllBtn = confirm.addButton(CommonsApp.getMessage(ChoiceDialog.class, "BUTTON_KEEP_ALL"));
                keepAllBtn.setName("BUTTON_KEEP_ALL");
                keepAllBtn.setEnabled(descriptors.length >= 2);

                confirm.addStandardButton(2).setName("BUTTON_CANCEL");

                // Buttons are indexed in the order added: 0 Delete, 1 Delete All, 2 Keep, 3 Keep
                // All, 4 Cancel. The default is Keep.
                confirm.setDefaultButton(2);
                AppContext.registerDialog("ChoiceDialogSyncTargetDelete", confirm);

                int answer = confirm.showDialog();
                AppContext.endDialog("ChoiceDialogSyncTargetDelete");

                // For three targets answered Keep then Delete All, the first is kept and the
                // second and third are deleted, and no dialog is shown for the third.
                if (answer == 0) { // yes
                    deletedDescriptors.addElement(descriptor);
                } else if (answer == 1) { // yes to all
                    deleteAll = true;
                    deletedDescriptors.addElement(descriptor);
                } else if (answer == 2) { // no
                    // do not delete this one
                } else if (answer == 3) { // keep all
                    keepAll = true;
                    // do not delete this one
                } else if ((answer == -1) || (answer == 4)) { // cancel
                    // Cancel, or closing the dialog (-1), also discards earlier Delete answers in
                    // this run.
                    deletedDescriptors.removeAllElements();
                    return;
                }
            }
        }

        // Delete targets:

        int n = deletedDescriptors.size();
        for (int i = 0; i < n; i ++) {
            // Descriptors are removed in the order they were passed in.
            window.removeDescriptor((Descriptor)deletedDescriptors.elementAt(i));
        }

        deletedDescriptors.removeAllElements();
    }
    

    // ----------------------------------------------------------------------------
    // DocumentListener implementation


    /**
     * Invoked when an attribute or set of attributes changes.
     *
     * @param e  DocumentEvent
     */
    @Override
    public void changedUpdate(DocumentEvent e) {}


    /**
     * Invoked when text has been inserted.
     *
     * @param e  DocumentEvent
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Inserted text refreshes the window; attribute-only changes (changedUpdate) are ignored.
        window.refresh();
    }


    /**
     * Invoked when text has been removed.
     *
     * @param e  DocumentEvent
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        // Removed text refreshes the window like an insertion.
        window.refresh();
    }


    // ----------------------------------------------------------------------------
    // TableModelListener implementation


    /**
     * Updates the window in response to a table change.
     *
     * @param e  TableModelEvent
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Any table model change triggers a full window refresh.
        window.refresh();
    }


    /**
     * User chooses to select/deselect certain target with preselect turned on.
     *
     * @param names       All existing target names.
     * @param sourceName  The name of the source set to synchronize with.
     *
     * @return  Array of selected (not null) and deselected (null) names,
     *          or null if the user cancelled the selection or deselected all.
     *          The returned array has the same size as the one passed in.
     */
    protected String[] selectPreselectTargets(String[] names, String sourceName) {

        // The source name replaces %name% in the title, which is used as both dialog title and
        // border title until the title is set again below.
        String title    = AppContext.getMessage(SyncWindow.class, "PRESELECT_SUBTITLE", new String[]{"%name%"}, new String[]{sourceName});
        String subtitle = AppContext.getMessage(SyncWindow.class, "PRESELECT_HINT");

        // The dialog content is used as a CheckList, which the cast below requires.
        MessageDialog dialog = MessageDialog.createCheckList(window, title, title, subtitle);
        Vector   checkBoxes = new Vector(0);

        CheckList selector = (CheckList)dialog.getContent();
        // Each name is added and checked. checkBoxes stays parallel to names, which the index loop
        // after the dialog relies on, and each element is later cast to JCheckBox.
        for (String name : names) {
            checkBoxes.addElement(selector.addItem(name, name));
            selector.select(name);
        }
        ListenerHelper.initCheckBoxes(checkBoxes);

        // The dialog is sized before being centered, because centerOn uses that size.
        dialog.setSize(500, 330);
        Dimension dialogSize = dialog.getSize();

        Window hostWindow = WindowHelper.findWindow(window);
        // Without a host window the dialog keeps its default position.
        if (hostWindow != null) {
            dialog.setLocation(WindowHelper.centerOn(hostWindow, dialogSize.width, dialogSize.height));
        }

        dialog.setTitle(AppContext.getMessage(SyncWindow.class, "PRESELECT_TITLE"));
        dialog.setHelpId(AppContext.getHelpId("DIGESTER_HELP_ID_SYNC_PRESELECT_DIALOG"));
        dialog.setCancelKey(KeyEvent.VK_ESCAPE);
        AppContext.getInstance().decorate(dialog);
        String dialogName = "SyncPreselectDialog";
        // Registered under "SyncPreselectDialog" only while it is shown.
        CommonsApp.registerDialog(dialogName, dialog);
        int answer = dialog.showDialog();
        CommonsApp.unregisterDialog(dialogName);

        // Only Cancel counts as cancel; every other answer reads the checkbox states.
        if (answer == MessageDialog.CANCELLED) { // Cancel
            return null;
        }

        int unselected = 0;
        // Starts as a copy of the input and only unchecked positions are nulled, so the result has
        // the input's length.
        String[] updatedNames = new String[names.length]; // preset with selected names
        System.arraycopy(names, 0, updatedNames, 0, names.length);
        for (int i = 0; i < names.length; i ++) {
            if (!((JCheckBox)checkBoxes.elementAt(i)).isSelected()) {
                updatedNames[i] = null; // deselect
                unselected ++;
            }
        }
        // For [A, B, C] with B unchecked, the result is [A, null, C]; with all unchecked, null,
        // the same as Cancel. An empty names array also gives null, since 0 equals 0.
        return (unselected == updatedNames.length ? null : updatedNames);
    }


    // ----------------------------------------------------------------------------
    // MouseAdapter overrides


    /**
     * Raised when the mouse is pressed.
     *
     * @param e  MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so both events
        // go to showPopupMenu.
        showPopupMenu(e);
    }


    /**
     * Raised when the mouse is released.
     *
     * @param e  MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Release is the second place a platform may report the popup trigger.
        showPopupMenu(e);
    }


    /**
     * Displays the popup menu for the clicked source item:
     * @param e  MouseEvent
     */
    private void showPopupMenu(MouseEvent e) {

        // Other presses and releases are ignored here.
        if (e.isPopupTrigger()) {
            try {
                Descriptor descriptor = null;

                Object source = e.getSource();

                // The source must be a DescriptorView; any other source throws and is caught
                // below.
                descriptor = window.findDescriptor((DescriptorView)source);

                // The same key goes on all seven items, so whichever item is chosen,
                // actionPerformed can find the clicked target.
                String key = window.targetKey(descriptor);
                addItem       .setActionCommand(key);
                renameItem    .setActionCommand(key);
                moveUpItem    .setActionCommand(key);
                moveDownItem  .setActionCommand(key);
                flipItem      .setActionCommand(key);
                closeThisItem .setActionCommand(key);
                closeAllItem  .setActionCommand(key);

                SyncTarget target = (SyncTarget)descriptor.getValue();
                int i = window.indexOfTarget(target);
                int size = window.targetModel.getItems().size();
                // With 3 targets, index 0 disables Move up, index 2 disables Move down, and index
                // -1 (target not found) disables both.
                moveUpItem  .setEnabled(i >= 1);
                moveDownItem.setEnabled(i >= 0 && i < size - 1);

                // The menu opens at the mouse position within the component that raised the event.
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            } catch (Exception x) {
                // Any exception while preparing the menu is printed, and the menu is not shown.
                x.printStackTrace();
            }
        }
    }
}
