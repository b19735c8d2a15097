/* Replacement for the maker's options library: named option sets (templates) that tell their owner of every put and remove. */
package com.lf.commons.options;

import java.util.Hashtable;

public class TemplateTable extends Hashtable {

	private final transient Runnable onChange;

	public TemplateTable(Runnable onChange) {
		this.onChange = onChange;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		onChange.run();
		return old;
	}

	@Override
	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		onChange.run();
		return old;
	}
}
