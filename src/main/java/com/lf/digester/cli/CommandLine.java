package com.lf.digester.cli;

import com.lf.commons.options.Options;
import com.lf.commons.util.OrderedMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

/**
 * The command line and the Ant script of a sync, built from the sync window's options and its
 * target map (each source item with its destination in each target set named in names).
 * <p>
 * The convention of the program's command line, which {@link ScriptGenerator} shares: an option
 * is spelled from its key ("checkBoxGNUTarget" gives "--gnu-target", "checkBoxMD5" "--md5"), with
 * "=value" where it takes one; an argument a shell would split or expand is put in single quotes;
 * the Ant script is a project whose default target runs "digester" with one arg element each.
 */
public class CommandLine {

	/**
	 * "--sync", "--name" for each option that is on ("--no-name" for the others when all),
	 * "--sync-up" ["--into" path], then for each target set "--target name" followed by
	 * "--copy source destination" for each source item.
	 */
	public static String[] toArguments(Options options, boolean all, OrderedMap targetMap, String syncUpPath, String[] names) {
		return toArguments(options, all, targetMap, syncUpPath, names, true);
	}

	private static String[] toArguments(Options options, boolean all, OrderedMap targetMap, String syncUpPath, String[] names, boolean quote) {
		List<String> args = new ArrayList<>(List.of("--sync"));
		for (String key : flags(options)) {
			if (options.getBoolean(key, false)) args.add("--" + option(key));
			else if (all) args.add("--no-" + option(key));
		}
		if (options.getBoolean("toggleSyncUp", false)) {
			args.add("--sync-up");
			if (!syncUpPath.isEmpty()) args.addAll(List.of("--into", syncUpPath));
		}
		for (int i = 0; i < names.length; i++) {
			args.addAll(List.of("--target", names[i]));
			for (Enumeration keys = targetMap.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				args.addAll(List.of("--copy", key.toString(), String.valueOf(((Object[]) targetMap.get(key))[i])));
			}
		}
		return arguments(args, quote);
	}

	/** The Ant script running the sync with the options that are on. */
	public static String toAntTask(Options options, String syncUpPath, OrderedMap targetMap, String[] names) {
		return ScriptGenerator.antScript(toArguments(options, false, targetMap, syncUpPath, names, false));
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
	static String option(String key) {
		return key.replaceFirst("^(checkBox|toggle)", "").replaceAll("([a-z0-9])([A-Z])", "$1-$2")
				.replaceAll("([A-Z]+)([A-Z][a-z])", "$1-$2").toLowerCase();
	}

	/** The arguments, with those a shell would split or expand in single quotes when quote. */
	static String[] arguments(List<String> args, boolean quote) {
		if (quote) args.replaceAll(a -> a.matches("[\\w./:=@%+,-]+") ? a : "'" + a.replace("'", "'\\''") + "'");
		return args.toArray(new String[0]);
	}
}
