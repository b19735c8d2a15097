package com.lf.digester.sync;

import com.lf.commons.options.Options;
import com.lf.commons.dialog.StandardDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.TranslationSet;
import com.lf.commons.swing.ClosableTabComponent;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.swing.cell.FileCellValue;
import com.lf.commons.ui.status.MessageType;
import com.lf.commons.table.ColumnDescriptor;
import com.lf.commons.table.TableHelper;
import com.lf.commons.table.TablePanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayHelper;
import com.lf.commons.util.CommonUtils;
import com.lf.digester.core.AppContext;
import com.lf.digester.sync.model.SyncIcon;
import com.lf.digester.sync.model.TransferItem;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.vfs2.FileObject;

/**
 * Displays scheduled transfers in tables (one per tab).
 * The user can close tabs and launch a dialog to show this panel.
 */
public class TransferPreviewPanel extends JPanel implements ConfigurableUnit, ActionListener, ChangeListener {
    /** Table columns (translatable). */
    protected static final ColumnDescriptor[] COLUMNS = new ColumnDescriptor[] {
	new ColumnDescriptor(AppContext.getText(TransferPreviewPanel.class, "COLUMN_SOURCE"), "SOURCE",
		true),
	new ColumnDescriptor(AppContext.getText(TransferPreviewPanel.class, "COLUMN_SIZE"), "SIZE",
		true),
	new ColumnDescriptor(AppContext.getText(TransferPreviewPanel.class, "COLUMN_MODE"), "MODE",
		true),
	new ColumnDescriptor(AppContext.getText(TransferPreviewPanel.class, "COLUMN_TARGET"),
		"TARGET", true) };

    @TranslationSet(entries = { @Translation(key = "DIALOG_TITLE", text = "Transfer Preview"),
	    @Translation(key = "DIALOG_BORDERTITLE", text = "Below you can see the files/URLS scheduled for transfer, close tab to cancel target set"),
	    @Translation(key = "BUTTON_CONTINUE", text = "Continue"),
	    @Translation(key = "ASK_CLOSE_TARGET", text = "<html>Shall the selected target set be removed now?<br>It will not be synchronized, all transfers removed.<p>&nbsp;<br>%id%<br>"),
	    @Translation(key = "BUTTON_CLOSE", text = "Close"),
	    @Translation(key = "BUTTON_KEEP", text = "Keep"),
	    @Translation(key = "WARN_LAST_TAB", text = "At least one target set must exist"),
	    @Translation(key = "TAB_TITLE_TARGETS", text = "Targets"),
	    @Translation(key = "COLUMN_SOURCE", text = "Source"),
	    @Translation(key = "COLUMN_SIZE", text = "Size"),
	    @Translation(key = "COLUMN_MODE", text = "Mode"),
	    @Translation(key = "COLUMN_TARGET", text = "Target") })
    public TransferPreviewPanel() {
	// Layout is built before the design-time check so a GUI builder still shows the tab pane.
	// Localization and the change listener are runtime-only.
	initLayout();

	// Do not init in design time

	if (Beans.isDesignTime()) {
	    return;
	}

	AppContext.localize(this, getClass());

	tabbedPane.addChangeListener(this);
    }

    // Init
    protected StandardDialog previewDialog = null;

    protected TransferCellRenderer cellRenderer = null;
    /**
     * Maps each target set name to its table panel, which carries the name as its own.
     * closeCurrentTab removes entries by that name and showTransferDialog checks them by nice
     * name. A duplicate name replaces the earlier panel.
     */
    protected Hashtable tabModels = null;

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
	super.finalize();

	if (tabModels != null) {
	    tabModels.clear();
	}
    }

    private void configureTable(TablePanel model) {
	model.setFilter(null);
	model.setColumns(COLUMNS);
	model.setSortingEnabled(false);
	model.setColumnWidth("SOURCE", 400);
	model.setColumnWidth("SIZE", 80);
	model.setColumnWidth("MODE", 50);
	model.setColumnWidth("TARGET", 160);

	// Make a bit higher
	model.getTable().setRowHeightPadding(15);
	model.setAutoResizeEnabled(false);

	model.setColumnRenderer("SOURCE", cellRenderer);
	model.setColumnRenderer("SIZE", cellRenderer);
	model.setColumnRenderer("MODE", cellRenderer);
	model.setColumnRenderer("TARGET", cellRenderer);
    }

    @Override
    public void configureUnit(String unitName, Options config) {
	// All tables share the same COLUMNS, so the settings of whichever panel the Hashtable yields
	// first stand for all tabs.
	Enumeration keys = tabModels.keys();

	if (keys.hasMoreElements()) {
	    ((TablePanel) tabModels.get(keys.nextElement())).configureUnit(unitName, config);
	}
    }

    @Override
    public void storeUnit(String unitName, Options config) {
	Enumeration keys = tabModels.keys();

	// Same as configureUnit: only the first enumerated panel is stored, which is enough because
	// every tab uses the same columns.
	if (keys.hasMoreElements()) {
	    ((TablePanel) tabModels.get(keys.nextElement())).storeUnit(unitName, config);
	}
    }

    @Override
    public void unitRegistered(UnitRegistry unitConfig, String unitName) {
    }

    @Override
    public void unitUnregistered(UnitRegistry unitConfig, String unitName) {
    }

    /**
     * Close the currently selected tab which is the currently selected transfer
     * target set, prevent closing of the last tab.
     */
    public void closeCurrentTab() {
	// In any case at least one target set must remain!
	if (tabbedPane.getTabCount() == 1) {
	    if (previewDialog != null) {
		String warning = AppContext.getText(this.getClass(),
			"WARN_LAST_TAB");
		previewDialog.getStatusBar().showMessage(warning,
			MessageType.WARNING, 5000);
	    }
	    return;
	}

	// Removing the map entry is what makes showTransferDialog drop this set from the caller's
	// transfers after confirmation.
	int selectedIndex = tabbedPane.getSelectedIndex();
	String name = tabbedPane.getComponentAt(selectedIndex).getName();
	tabModels.remove(name);
	tabbedPane.removeTabAt(selectedIndex);
    }

    /**
     * Add a single target set as a new tab.<br>
     * Optimize performance by using local arrays!
     * 
     * @param tabName
     *            The name of the target set.
     * @param transfers
     *            The list of transfer-objects.
     */

    public TablePanel addTargetTab(String tabName,
	    Vector transfers) {
	// Create a table model
	TablePanel model = new TablePanel();

	// Create a table renderer
	if (cellRenderer == null) {
	    // One renderer serves every tab. It only asks its panel for column ids, and those match in
	    // every tab because all share COLUMNS.
	    cellRenderer = new TransferCellRenderer(model);
	}

	configureTable(model);

	// Register tab
	if (tabModels == null) {
	    tabModels = new Hashtable(0);
	}
	// The key is the name as passed, and the same value is looked up in the caller's transfers
	// later. The model keeps it as its name, since a blank name gets another tab title.
	tabModels.put(tabName, model);
	model.setName(tabName);

	// Spawn a tab
	if (tabName.trim().isEmpty()) {
	    tabName = AppContext.getText(this.getClass(),
		    "TAB_TITLE_TARGETS");
	}
	tabbedPane.addTab(tabName, model);

	// Spawn a close button inside the tab

	ClosableTabComponent closer = new ClosableTabComponent(tabName, null,
		null, true);
	closer.addCloseListener(this);
	// The closer is attached by component index, since titles need not be unique.
	tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(model), closer);
	closer.refresh();

	// Fill in all sources, targets and descriptions.
	// Optimize performance by using local arrays!

	// Pre-determine array size
	int rowCount = transfers.size();
	// Rows are sized ahead of filling. SAME transfers get no row, e.g. 5 transfers with 2 of
	// them SAME give a 3-row array.
	for (Iterator i = transfers.iterator(); i.hasNext();) {
	    TransferItem item = (TransferItem) i.next();
	    if (item.getTransferType() == TransferItem.SAME) {
		rowCount--;
	    }
	}

	// The array size
	Object[][] data = new Object[rowCount][COLUMNS.length];

	// Optimize performance by using local image caches.
	ImageIcon fileIcon = IconRegistry.getInstance().getIcon(SyncIcon.FILE
		.toString());
	// Both icons are fetched once outside the loop. FILE marks local files; RESOURCE marks
	// FileObject sources and all targets.
	ImageIcon resourceIcon = IconRegistry.getInstance().getIcon(SyncIcon.RESOURCE
		.toString());

	// This is the row index. The loop header increments it for every item, so the decrement for a
	// skipped item keeps rows packed without gaps.
	int row = 0;

	// Display transfers
	for (Iterator i = transfers.iterator(); i.hasNext(); row++) {
	    // Skip SAME transfers
	    TransferItem item = (TransferItem) i.next();

	    if (item.getTransferType() == TransferItem.SAME) {
		row--;
		continue;
	    }

	    // SOURCE
	    Object source = item.getSource();
	    if (source instanceof File) {
		data[row][0] = FileCellValue.fromFile((File) source,
			fileIcon);
		// The trailing spaces keep the right-aligned size text off the cell edge.
		data[row][1] = CommonUtils.formatSize(((File) source).length())
			+ "   ";

	    } else {
		// If the FileObject cast or lookup fails, the exception is swallowed and the row keeps
		// whatever cells were set so far, possibly null.
		try {
		    FileObject fo = (FileObject) source;

		    data[row][0] = FileCellValue.fromFileObject(fo, resourceIcon);

		    // A length that cannot be determined leaves the size cell null rather than failing the
		    // row.
		    Long len = VFSUtils.getLength(fo);
		    // We must tolerate a null length ...
		    if (len != null) {
			data[row][1] = CommonUtils.formatSize(len.longValue());
		    } else {
			data[row][1] = null;
		    }
		} catch (Exception e) {
		}
	    }

	    // MODE
	    data[row][2] = item.getMode();

	    // TARGET
	    Object target = item.getTarget();
	    if (target instanceof File) {
		data[row][3] = FileCellValue.fromTableFile((File) target,
			resourceIcon, model.getTable(),
			row);
	    } else {
		FileObject fo = (FileObject) target;

		data[row][3] = FileCellValue.fromFileObject(fo, resourceIcon);
	    }
	}

	// Update model
	model.setData(data);

	return model;
    }

    /**
     * Select the first tab having transfers (if any).
     * 
     * @param transfers
     *            The scheduled transfers per target set.
     */
    protected void selectFirstNonEmptyTab(Hashtable transfers) {
	// By default, go with the first tab (if transfers at all)
	int nTabs = tabbedPane.getTabCount();

	// The tabs' target set names, kept as their models' names, are the keys into transfers. If no
	// set has transfers, the selection stays unchanged.
	for (int i = 0; i < nTabs; i++) {
	    String tabName = tabbedPane.getComponentAt(i).getName();
	    Vector next = (Vector) transfers.get(tabName);

	    if ((next != null) && !next.isEmpty()) {
		tabbedPane.setSelectedIndex(i);
		break;
	    }
	}

    }

    /**
     * Launch a dialog showing all scheduled transfers.<br>
     * Result is directly stored in transfers.<br>
     * Caller thread is blocked by this function.
     * 
     * @param transfers
     *            The scheduled transfers.
     * @param parent
     *            The dialog parent.
     * @param nicenames
     *            Names for the target set tabs.
     * @return true if transfer were confirmed, false if canceled ...
     */
    public static boolean showTransferDialog(Hashtable transfers,
	    Component parent, String[] nicenames) {
	TransferPreviewPanel transferpanel = new TransferPreviewPanel();

	String title = AppContext.getText(TransferPreviewPanel.class,
		"DIALOG_TITLE");

	String desc = AppContext.getText(TransferPreviewPanel.class,
		"DIALOG_BORDERTITLE");

	StandardDialog dialog = StandardDialog
		.create(parent, title, desc, null, transferpanel);
	// The panel needs the dialog to show the last-tab warning in its status bar.
	transferpanel.previewDialog = dialog;
	dialog.setSize(800, 500);

	dialog.setCancelKey(KeyEvent.VK_ESCAPE);
	AppContext.getInstance().decorate(dialog);

	dialog.setHelpId(AppContext
		.getHelpId("DIGESTER_HELP_ID_TRANSFER_CUSTOM"));
	dialog.getConfirmButton().setText(
		AppContext.getText(TransferPreviewPanel.class,
			"BUTTON_CONTINUE"));

	// Display tabs (target sets)
	TablePanel[] models = new TablePanel[0];

	// Sequential reading to ensure a stable order
	for (int i = 0; i < nicenames.length; i++) {
	    // Tabs follow the order of nicenames because Hashtable iteration order is unspecified.
	    TablePanel nextmodel = transferpanel.addTargetTab(nicenames[i],
		    (Vector) transfers.get(nicenames[i]));

	    models = (TablePanel[]) ArrayHelper.append(models, nextmodel);
	}

	// Select first non-empty tab (if any)
	transferpanel.selectFirstNonEmptyTab(transfers);

	// Adjust table sizes
	TableHelper.adjustRowHeights(models, 15);

	// Show dialog
	String id = "TransferCustom";
	// The dialog is registered as a unit only while it is shown modally, so its configuration is
	// loaded and stored around that span.
	AppContext.registerUnit(id, dialog);
	int confirm = dialog.showModal();
	AppContext.unregisterUnit(id);

	// Only a CONFIRMED return counts as confirmation. Anything else leaves transfers untouched,
	// even if tabs were closed.
	boolean ok = confirm == StandardDialog.CONFIRMED;

	// Remove closed sets
	if (ok) {
	    // This mutates the caller's Hashtable: every set whose tab was closed is removed.
	    for (int i = 0; i < nicenames.length; i++) {
		if (!transferpanel.tabModels.containsKey(nicenames[i])) {
		    transfers.remove(nicenames[i]);
		}
	    }
	}

	return ok;
    }

    private JTabbedPane tabbedPane;

    private void initLayout() {
	tabbedPane = new JTabbedPane();

	// ======== this ========
	setBorder(BorderFactory.createEmptyBorder());
	setName("this");
	setLayout(new TableLayout(new double[][] {
		{ TableLayout.FILL },
		{ TableLayout.FILL } }));

	// ======== tabbedPane ========
	tabbedPane.setName("tabbedPane");
	add(tabbedPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL,
		TableLayout.FULL));
    }

    @Override
    public void stateChanged(ChangeEvent e) {
	// Get the number of tabs
	int n = tabbedPane.getTabCount();

	// Update its tab-components, each closer must know its current index.

	for (int i = 0; i < n; i++) {
	    // Each closer must be refreshed after tabs are added, removed or reselected so it knows
	    // its current index.
	    Object o = tabbedPane.getTabComponentAt(i);

	    if (o != null) {
		((ClosableTabComponent) o).refresh();
	    }
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// Closing is deferred until the button's own event has finished. It then closes whichever tab
	// is selected at that moment.
	SwingUtilities.invokeLater(() -> {
	    // The only action is "close".
	    if (e.getSource() instanceof JButton btn) {
		if (btn.getActionCommand().equals(ClosableTabComponent.getCloseCommand())) {
		    closeCurrentTab();
		}
	    }
	});
    }
}
