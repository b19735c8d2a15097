/*
 * Renders the cells of transfer tables with one reused label, choosing content by the column id
 * the table panel reports for each column index. Source and target cells take text, tooltip and
 * icon from a file cell value. Size cells show the value's string right-aligned. Mode cells show
 * only a direction icon with a localized tooltip. The no-argument constructor works only at design
 * time, so runtime code must pass the panel.
 */
package com.lf.digester.sync;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.TranslationSet;
import com.lf.commons.swing.IconRegistry;
import com.lf.commons.swing.cell.FileCellValue;
import com.lf.commons.table.TablePanel;
import com.lf.digester.core.AppContext;
import com.lf.digester.sync.model.SyncIcon;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for all cells of transfer tables.
 */
public class TransferCellRenderer extends DefaultTableCellRenderer {

    @TranslationSet(entries = {
	    @Translation(key = "MODE_SOURCE_TARGET", text = "Transferred from source to target (normal mode)"),
	    @Translation(key = "MODE_TARGET_SOURCE", text = "Transferred from target to source (reverse mode)") })
    public TransferCellRenderer() throws InstantiationException {
	if (!Beans.isDesignTime()) {
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * Create a new renderer.
     * 
     * @param model
     *            The table panel providing the column ids.
     */
    public TransferCellRenderer(TablePanel model) {
	this.model = model;
    }

    /**
     * Maps view column indexes to ids; if it is null, each call fails inside the try block and is
     * only printed.
     */
    protected TablePanel model = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent
     * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int column) {
	// Recycle a single label
	super.getTableCellRendererComponent(table, value, isSelected,
		hasFocus, row, column);

	// A failed cast or null value is printed, and the label keeps whatever was set before the
	// failure.
	try {
	    // Verify column, ignore any other
	    String id = this.model.getColumnId(column);

	    // Every branch sets text, tooltip, icon and alignment, because the shared label still
	    // holds the previous cell's values; for example, a left cell after a SIZE cell would stay
	    // right-aligned.
	    if ((id != null) && id.equals("SOURCE")) {
		FileCellValue cellvalue = (FileCellValue) value;

		this.setText(cellvalue.text);
		this.setToolTipText(cellvalue.toolTip);
		this.setIcon(cellvalue.icon);
		this.setHorizontalAlignment(SwingConstants.LEFT);

	    } else if ((id != null) && id.equals("SIZE")) {
		this.setText(String.valueOf(value));
		this.setToolTipText(this.getText());
		this.setIcon(null);
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	    } else if ((id != null) && id.equals("MODE")) {
		int mode = ((Integer) value).intValue();

		// Per the translation texts, 0 is source to target and 1 is target to source; any other
		// value clears the icon and tooltip.
		if (mode == 0) {
		    this.setIcon(IconRegistry
			    .getInstance().getIcon(
				    SyncIcon.SOURCE_TO_TARGET.toString()));
		    this.setToolTipText(AppContext.getText(this.getClass(),
			    "MODE_SOURCE_TARGET"));
		} else if (mode == 1) {
		    this.setIcon(IconRegistry
			    .getInstance().getIcon(
				    SyncIcon.TARGET_TO_SOURCE.toString()));
		    this.setToolTipText(AppContext.getText(this.getClass(),
			    "MODE_TARGET_SOURCE"));
		} else {
		    this.setIcon(null);
		    this.setToolTipText(null);
		}
		// Clears the Integer's string that the superclass set, so only the icon shows.
		this.setText(null);
		this.setHorizontalAlignment(SwingConstants.CENTER);

	    } else if ((id != null) && id.equals("TARGET")) {
		FileCellValue cellvalue = (FileCellValue) value;

		this.setText(cellvalue.text);
		this.setToolTipText(cellvalue.toolTip);
		this.setIcon(cellvalue.icon);
		this.setHorizontalAlignment(SwingConstants.LEFT);
	    }
	} catch (Exception e) {
	    // All this data is appended explicitly by us,
	    // there must never be an exception.
	    e.printStackTrace();
	}

	return this;
    }
}
