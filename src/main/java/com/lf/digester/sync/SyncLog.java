package com.lf.digester.sync;

import com.lf.commons.util.OrderedMap;

import java.util.Enumeration;

/**
 * The log line of a sync: each source item with its destination in each target set.
 */
public class SyncLog {

	public static String describe(OrderedMap targetMap, String[] names) {
		StringBuilder text = new StringBuilder("sync");
		for (Enumeration keys = targetMap.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			Object[] destinations = (Object[]) targetMap.get(key);
			text.append(' ').append(key).append(" ->");
			for (int i = 0; i < destinations.length; i++) {
				text.append(' ').append(i < names.length ? names[i] : "?").append('=').append(destinations[i]);
			}
			text.append(';');
		}
		return text.toString();
	}
}
