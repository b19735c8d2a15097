package com.lf.digester.cli;

import com.lf.commons.options.Options;
import com.lf.digester.checksum.XmlDigestParser;
import com.lf.digester.checksum2.GenerateTask;
import com.lf.digester.checksum2.OptionsWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;

/**
 * Turns the Generate options and a selection into command-line arguments and an Ant script:
 * <pre>
 * --generate|--refresh  --md5=md5 --sha256=sha256 ...  --gnu-target --bsd-target --gnu-dir --bsd-dir --overwrite --url
 * --xml-target=ext --xml-dir=ext --pgp-target=ext [--refresh-remove-other --refresh-remove-artifacts] --key=0xID ...
 * file-or-URL ...
 * </pre>
 * Options are spelled, arguments quoted and the Ant script written as {@link CommandLine} does for a sync.
 */
public class ScriptGenerator {

	// option, the field holding its value (none for a switch); the last two only for refresh
	private static final String[][] FLAGS = { { "checkBoxGNUTarget" }, { "checkBoxBSDTarget" }, { "checkBoxGNUDir" }, { "checkBoxBSDDir" },
			{ "checkBoxOverwrite" }, { "checkBoxURL" }, { "checkBoxXMLTarget", "textFieldXMLExtension" }, { "checkBoxXMLDir", "textFieldXMLExtension" },
			{ "checkBoxPGPTarget", "textFieldPGPExtension" }, { "checkBoxRefreshRemoveOther" }, { "checkBoxRefreshRemoveArtifacts" } };

	private ScriptGenerator() {
	}

	/**
	 * @param forAnt leave the arguments as they are (Ant's arg values); otherwise quote those a shell would split or expand
	 * @param withSelection append the selected files' paths and objects' URLs
	 */
	public static String[] createArguments(Options options, File[] files, FileObject[] objects, boolean forAnt, boolean forRefresh,
			boolean withSelection) {
		List<String> args = new ArrayList<>();
		args.add(forRefresh ? "--refresh" : "--generate");
		for (String id : OptionsWindow.ALGORITHMS) {
			String key = OptionsWindow.key(id);
			if (options.getBoolean("checkBox" + key, false)) args.add("--" + CommandLine.option("checkBox" + key) + "=" + options.getProperty("textField" + key, ""));
		}
		for (int i = 0; i < FLAGS.length; i++) {
			String[] flag = FLAGS[i];
			if (options.getBoolean(flag[0], false) && (forRefresh || i < FLAGS.length - 2)) args.add("--" + CommandLine.option(flag[0]) + (flag.length > 1 ? "=" + options.getProperty(flag[1], "") : ""));
		}
		for (String id : options.getProperty(GenerateTask.KEYS, "").split(",")) {
			if (!id.isEmpty()) args.add("--key=0x" + id);
		}
		for (int i = 0; withSelection && files != null && i < files.length; i++) args.add(files[i].getPath());
		for (int i = 0; withSelection && objects != null && i < objects.length; i++) args.add(objects[i].getName().getURI());
		return CommandLine.arguments(args, !forAnt);
	}

	/** An Ant project whose default target runs the command with these arguments. */
	public static String createAntScript(Options options, File[] files, FileObject[] objects, boolean forRefresh) {
		return antScript(createArguments(options, files, objects, true, forRefresh, true));
	}

	/** An Ant project whose default target, named by the first argument (generate, refresh, sync), runs "digester" with the arguments. */
	static String antScript(String[] args) {
		String target = args[0].substring(2);
		StringBuilder ant = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project name=\"digester\" default=\"")
				.append(target).append("\">\n  <target name=\"").append(target).append("\">\n    <exec executable=\"digester\" failonerror=\"true\">\n");
		for (String arg : args) {
			ant.append("      <arg value=\"").append(XmlDigestParser.escape(arg)).append("\"/>\n");
		}
		return ant.append("    </exec>\n  </target>\n</project>\n").toString();
	}
}
