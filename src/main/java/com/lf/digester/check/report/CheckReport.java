/*
 * Collects the results of a check: add keeps one row per checked entry and increments a counter
 * indexed by the result code, and addFailure keeps the digest files that could not be read, keyed
 * by path. Every method is synchronized on the report, so rows and counters stay consistent across
 * threads. isSuccess, getSummary and getDetails derive everything from the rows, the three
 * counters and the failure map.
 */
package com.lf.digester.check.report;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.task.TaskReport;
import com.lf.digester.core.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of one check: each entry's file, algorithm and result, and the digest files that
 * could not be read with the parser's message.
 */
public class CheckReport implements TaskReport {

	/**
	 * Result codes double as indexes into counts and as suffixes of the RESULT_ message keys, so
	 * they must stay 0 to 2.
	 */
	public static final int MATCH = 0;
	public static final int DIFFER = 1;
	public static final int MISSING = 2;

	private final List<String[]> entries = new ArrayList<>();
	/**
	 * One counter per result code; add with a code outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException after the row has already been stored.
	 */
	private final int[] counts = new int[3];
	/**
	 * Keeps insertion order; a path added twice keeps its first position but takes the last
	 * message.
	 */
	private final Map<String, String> failures = new LinkedHashMap<>();

	@Translations(entries = {
		@Translation(key = "SUMMARY", text = "Entries checked: %count% (matching: %match%, differing: %differ%, missing: %missing%); digest files not read: %failed%"),
		@Translation(key = "RESULT_1", text = "Differing: %file% (%algo%)"),
		@Translation(key = "RESULT_2", text = "Missing: %file% (%algo%)"),
		@Translation(key = "FAILED", text = "Not read: %file% (%message%)")
	})
	public CheckReport() {
	}

	public synchronized void add(String file, String algorithm, int result) {
		// The result is stored as text so that getDetails can append it to "RESULT_" to form the
		// message key.
		entries.add(new String[] { file, algorithm, String.valueOf(result) });
		counts[result]++;
	}

	public synchronized void addFailure(String digestFile, String message) {
		failures.put(digestFile, message);
	}

	public synchronized boolean isSuccess() {
		// Success means no differing entry, no missing entry and no unread digest file; an empty
		// report counts as a success.
		return counts[DIFFER] + counts[MISSING] + failures.size() == 0;
	}

	/** One line: the counts. */
	public synchronized String getSummary() {
		return AppContext.getText(CheckReport.class, "SUMMARY").replace("%count%", String.valueOf(entries.size()))
				.replace("%match%", String.valueOf(counts[MATCH])).replace("%differ%", String.valueOf(counts[DIFFER]))
				.replace("%missing%", String.valueOf(counts[MISSING])).replace("%failed%", String.valueOf(failures.size()));
	}

	/** The summary, then a line for each entry that did not match and each digest file not read. */
	public synchronized String getDetails() {
		StringBuilder text = new StringBuilder(getSummary());
		for (String[] e : entries) {
			// Rows with result "0" (MATCH) are left out, so only differing and missing entries are
			// listed.
			if (!e[2].equals("0"))
				text.append('\n').append(AppContext.getText(CheckReport.class, "RESULT_" + e[2]).replace("%file%", e[0]).replace("%algo%", e[1]));
		}
		// Unread digest files follow the entries in the order they were added; a null message
		// prints as "null".
		failures.forEach((file, message) -> text.append('\n')
				.append(AppContext.getText(CheckReport.class, "FAILED").replace("%file%", file).replace("%message%", String.valueOf(message))));
		return text.toString();
	}
}
