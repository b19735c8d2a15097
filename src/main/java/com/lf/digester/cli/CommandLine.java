package com.lf.digester.cli;

import com.lf.commons.options.Options;
import com.lf.commons.util.OrderedMap;
import com.lf.digester.checksum.XmlDigestParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

/**
 * The command line and the Ant task of a sync, built from the sync window's options and its
 * target map (each source item with its destination in each target set named in names).
 */
public class CommandLine {

	/**
	 * "--sync", "--name" for each option that is on ("--no-name" for the others when all),
	 * "--sync-up" ["--into" path], then for each target set "--target name" followed by
	 * "--copy source destination" for each source item.
	 */
	public static String[] toArguments(Options options, boolean all, OrderedMap targetMap, String syncUpPath, String[] names) {
		List<String> args = new ArrayList<>(List.of("--sync"));
		for (String key : flags(options)) {
			if (options.getBoolean(key, false)) args.add("--" + option(key));
			else if (all) args.add("--no-" + option(key));
		}
		if (options.getBoolean("toggleSyncUp", false)) {
			args.add("--sync-up");
			if (!syncUpPath.isEmpty()) args.addAll(List.of("--into", quote(syncUpPath)));
		}
		for (int i = 0; i < names.length; i++) {
			args.addAll(List.of("--target", quote(names[i])));
			for (Enumeration keys = targetMap.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				args.addAll(List.of("--copy", quote(key.toString()), quote(String.valueOf(((Object[]) targetMap.get(key))[i]))));
			}
		}
		return args.toArray(new String[0]);
	}

	/** A digester-sync element: an attribute for each option that is on, a targetset element per target set. */
	public static String toAntTask(Options options, String syncUpPath, OrderedMap targetMap, String[] names) {
		StringBuilder ant = new StringBuilder("<digester-sync");
		for (String key : flags(options)) {
			if (options.getBoolean(key, false)) ant.append(' ').append(option(key)).append("=\"true\"");
		}
		if (options.getBoolean("toggleSyncUp", false)) ant.append(" sync-up=\"").append(XmlDigestParser.escape(syncUpPath)).append('"');
		ant.append(">\n");
		for (int i = 0; i < names.length; i++) {
			ant.append("  <targetset name=\"").append(XmlDigestParser.escape(names[i])).append("\">\n");
			for (Enumeration keys = targetMap.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				ant.append("    <copy from=\"").append(XmlDigestParser.escape(key.toString())).append("\" to=\"")
						.append(XmlDigestParser.escape(String.valueOf(((Object[]) targetMap.get(key))[i]))).append("\"/>\n");
			}
			ant.append("  </targetset>\n");
		}
		return ant.append("</digester-sync>\n").toString();
	}

	/** The on/off options in name order, without the sync-up toggle. */
	private static TreeSet<String> flags(Options options) {
		TreeSet<String> keys = new TreeSet<>();
		for (String key : options.stringPropertyNames()) {
			String value = options.getProperty(key);
			if ((value.equals("true") || value.equals("false")) && !key.equals("toggleSyncUp")) keys.add(key);
		}
		return keys;
	}

	/** "checkBoxGNUTarget" gives "gnu-target". */
	private static String option(String key) {
		return key.replaceFirst("^(checkBox|toggle)", "").replaceAll("([a-z0-9])([A-Z])", "$1-$2")
				.replaceAll("([A-Z]+)([A-Z][a-z])", "$1-$2").toLowerCase();
	}

	private static String quote(String text) {
		return text.isEmpty() || text.matches(".*[\\s\"'].*") ? '"' + text.replace("\"", "\\\"") + '"' : text;
	}
}
