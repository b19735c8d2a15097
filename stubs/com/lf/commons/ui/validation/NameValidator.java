/* Replacement for the maker's validation library: accepts a name that is not blank and not taken. */
package com.lf.commons.ui.validation;

public class NameValidator {

	private final String[] forbiddenNames;

	/** Null entries forbid nothing. */
	public NameValidator(String[] forbiddenNames) {
		this.forbiddenNames = forbiddenNames;
	}

	public boolean isValid(String name) {
		if (name == null || name.isBlank()) return false;
		for (String forbidden : forbiddenNames) {
			if (name.trim().equals(forbidden)) return false;
		}
		return true;
	}
}
