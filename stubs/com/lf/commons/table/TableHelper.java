/* Replacement for the maker's table library: gives tables one row height that fits all their cells. */
package com.lf.commons.table;

import javax.swing.JTable;

public final class TableHelper {

	private TableHelper() {
	}

	/** Sets every table's row height to its tallest rendered cell of all tables plus padding. */
	public static void adjustRowHeights(TablePanel[] panels, int padding) {
		int height = 0;
		for (TablePanel panel : panels) {
			JTable table = panel.getTable();
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					height = Math.max(height, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().height);
				}
			}
		}
		if (height == 0) return;
		for (TablePanel panel : panels) {
			panel.getTable().setRowHeight(height + padding);
		}
	}
}
