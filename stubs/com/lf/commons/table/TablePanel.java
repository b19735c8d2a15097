/*
 * Replacement for the maker's table library: a scrolled read-only table whose columns are known by
 * id; as a unit it keeps its column widths in the settings.
 */
package com.lf.commons.table;

import com.lf.commons.options.Options;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TablePanel extends JPanel implements ConfigurableUnit {

	/** The panel's table; its row height is the font height plus a padding. */
	public static class Table extends JTable {

		public void setRowHeightPadding(int padding) {
			setRowHeight(getFontMetrics(getFont()).getHeight() + padding);
		}
	}

	private ColumnDescriptor[] columns = new ColumnDescriptor[0];
	private Object[][] data = new Object[0][];
	private boolean sortingEnabled = true;

	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			return data.length;
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int column) {
			return columns[column].getTitle();
		}

		public Object getValueAt(int row, int column) {
			return data[row][column];
		}
	};

	private final TableRowSorter<TableModel> sorter = new TableRowSorter<>(model) {
		@Override
		public boolean isSortable(int column) {
			return sortingEnabled;
		}
	};

	private final Table table = new Table();

	public TablePanel() {
		super(new BorderLayout());
		table.setModel(model);
		table.setRowSorter(sorter);
		// One renderer may serve several panels by column id, so view and model columns stay alike.
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public Table getTable() {
		return table;
	}

	public void setFilter(RowFilter<TableModel, Integer> filter) {
		sorter.setRowFilter(filter);
	}

	public void setSortingEnabled(boolean enabled) {
		sortingEnabled = enabled;
		if (!enabled) sorter.setSortKeys(null);
	}

	public void setColumns(ColumnDescriptor[] columns) {
		this.columns = columns;
		model.fireTableStructureChanged();
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setIdentifier(columns[i].getId());
			column.setResizable(columns[i].isResizable());
		}
	}

	public String getColumnId(int viewColumn) {
		return (String) table.getColumnModel().getColumn(viewColumn).getIdentifier();
	}

	public void setColumnWidth(String id, int width) {
		TableColumn column = table.getColumn(id);
		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	public void setColumnRenderer(String id, TableCellRenderer renderer) {
		table.getColumn(id).setCellRenderer(renderer);
	}

	public void setAutoResizeEnabled(boolean enabled) {
		table.setAutoResizeMode(enabled ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
	}

	/** Shows rows of values, one per column. */
	public void setData(Object[][] data) {
		this.data = data;
		model.fireTableDataChanged();
	}

	@Override
	public void configureUnit(String unitName, Options config) {
		for (ColumnDescriptor column : columns) {
			String width = config.getProperty(unitName + ".column." + column.getId());
			if (width != null) setColumnWidth(column.getId(), Integer.parseInt(width));
		}
	}

	@Override
	public void storeUnit(String unitName, Options config) {
		for (ColumnDescriptor column : columns) {
			config.setProperty(unitName + ".column." + column.getId(), String.valueOf(table.getColumn(column.getId()).getWidth()));
		}
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unitName) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unitName) {
	}
}
