/* Replacement for the maker's util library: a Hashtable that lists its keys and values in insertion order. */
package com.lf.commons.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderedMap extends Hashtable {

	private final Vector order;

	public OrderedMap(int capacity) {
		super(Math.max(capacity, 1));
		order = new Vector(capacity);
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		if (!containsKey(key)) order.addElement(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		order.removeElement(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		order.removeAllElements();
		super.clear();
	}

	/** The keys in insertion order; the map may change while they are read. */
	@Override
	public synchronized Enumeration keys() {
		return ((Vector) order.clone()).elements();
	}

	/** The values in insertion order. */
	public synchronized Vector valueVector() {
		Vector values = new Vector(order.size());
		for (Object key : order) values.addElement(get(key));
		return values;
	}
}
