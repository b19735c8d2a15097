/* Replacement for the maker's table library: one column of a TablePanel (title, id, resizable). */
package com.lf.commons.table;

public class ColumnDescriptor {

	private final String title;
	private final String id;
	private final boolean resizable;

	public ColumnDescriptor(String title, String id, boolean resizable) {
		this.title = title;
		this.id = id;
		this.resizable = resizable;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public boolean isResizable() {
		return resizable;
	}
}
