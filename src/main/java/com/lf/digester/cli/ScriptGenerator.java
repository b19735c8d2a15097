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
 * --generate|--refresh  --md5=md5 --sha-256=sha256 ...  --gnu|--bsd --gnu-dir|--bsd-dir
 * --xml=ext --xml-dir=ext --pgp=ext --key=0xID ... --overwrite --url [--remove-other --remove-artifacts]
 * file-or-URL ...
 * </pre>
 * The Ant script runs the same arguments with the "digester" command.
 */
public class ScriptGenerator {

	// option, argument; the last two only for refresh
	private static final String[][] FLAGS = { { "checkBoxGNUTarget", "--gnu" }, { "checkBoxBSDTarget", "--bsd" },
			{ "checkBoxGNUDir", "--gnu-dir" }, { "checkBoxBSDDir", "--bsd-dir" }, { "checkBoxOverwrite", "--overwrite" },
			{ "checkBoxURL", "--url" }, { "checkBoxRefreshRemoveOther", "--remove-other" },
			{ "checkBoxRefreshRemoveArtifacts", "--remove-artifacts" } };

	private ScriptGenerator() {
	}

	/**
	 * @param quote quote the arguments a shell would split or expand
	 * @param withSelection append the selected files' paths and objects' URLs
	 */
	public static String[] createArguments(Options options, File[] files, FileObject[] objects, boolean quote, boolean forRefresh,
			boolean withSelection) {
		List<String> args = new ArrayList<>();
		args.add(forRefresh ? "--refresh" : "--generate");
		for (String id : OptionsWindow.ALGORITHMS) {
			String key = OptionsWindow.key(id);
			if (options.getBoolean("checkBox" + key, false)) args.add("--" + id.toLowerCase() + "=" + options.getProperty("textField" + key, ""));
		}
		for (int i = 0; i < FLAGS.length; i++) {
			if (options.getBoolean(FLAGS[i][0], false) && (forRefresh || i < FLAGS.length - 2)) args.add(FLAGS[i][1]);
		}
		String xml = options.getProperty("textFieldXMLExtension", "");
		if (options.getBoolean("checkBoxXMLTarget", false)) args.add("--xml=" + xml);
		if (options.getBoolean("checkBoxXMLDir", false)) args.add("--xml-dir=" + xml);
		if (options.getBoolean("checkBoxPGPTarget", false)) args.add("--pgp=" + options.getProperty("textFieldPGPExtension", ""));
		for (String id : options.getProperty(GenerateTask.KEYS, "").split(",")) {
			if (!id.isEmpty()) args.add("--key=0x" + id);
		}
		for (int i = 0; withSelection && files != null && i < files.length; i++) args.add(files[i].getPath());
		for (int i = 0; withSelection && objects != null && i < objects.length; i++) args.add(objects[i].getName().getURI());
		if (quote) args.replaceAll(a -> a.matches("[\\w./:=@%+,-]+") ? a : "'" + a.replace("'", "'\\''") + "'");
		return args.toArray(new String[0]);
	}

	/** An Ant project whose default target runs the command with these arguments. */
	public static String createAntScript(Options options, File[] files, FileObject[] objects, boolean forRefresh) {
		String target = forRefresh ? "refresh" : "generate";
		StringBuilder ant = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project name=\"digester\" default=\"")
				.append(target).append("\">\n  <target name=\"").append(target).append("\">\n    <exec executable=\"digester\" failonerror=\"true\">\n");
		for (String arg : createArguments(options, files, objects, false, forRefresh, true)) {
			ant.append("      <arg value=\"").append(XmlDigestParser.escape(arg)).append("\"/>\n");
		}
		return ant.append("    </exec>\n  </target>\n</project>\n").toString();
	}
}
