/* Replacement for the maker's item library: a named item (with a description) holding a value. */
package com.lf.commons.ui.item;

public class Descriptor {

	private String name;
	private String description;
	private final Object value;

	public Descriptor(String name, String description, Object value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getValue() {
		return value;
	}
}
