package com.lf.digester.check;

import static com.lf.digester.check.CheckRun.hex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GNU, BSD and XML digest files of one folder, read as local files and as file:// URLs; the parsers' errors. */
class CheckTaskTest {

	/**
	 * JUnit makes a new directory for each test, so every test builds its own folder.
	 */
	@TempDir
	Path dir;

	/**
	 * Gives a.txt, b.txt and c.txt the text "content of " plus their name and lists each file in
	 * all three digest files: MD5 in the GNU file, SHA-256 in the BSD file, and both SHA-1 and MD5
	 * in the XML file. That makes 3 + 3 + 6 = 12 entries.
	 */
	private void makeFolder() throws Exception {
		String[] names = { "a.txt", "b.txt", "c.txt" };
		StringBuilder gnu = new StringBuilder(), bsd = new StringBuilder();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<digester version=\"1.1\" level=\"2\" target=\".\">\n");
		for (String name : names) {
			String text = "content of " + name;
			Files.writeString(dir.resolve(name), text);
			// A GNU line is the hex digest, a space, the binary-mode '*' and the name.
			gnu.append(hex("MD5", text)).append(" *").append(name).append('\n');
			// The BSD line names the algorithm SHA256, while MessageDigest takes SHA-256.
			bsd.append("SHA256 (").append(name).append(") = ").append(hex("SHA-256", text)).append('\n');
			// text.length() serves as the byte size only because the content is ASCII.
			xml.append("<file name=\"").append(name).append("\" size=\"").append(text.length()).append("\"><digest algorithm=\"SHA-1\">")
					.append(hex("SHA-1", text)).append("</digest><digest algorithm=\"MD5\">").append(hex("MD5", text)).append("</digest></file>\n");
		}
		Files.writeString(dir.resolve("sums.md5"), gnu);
		Files.writeString(dir.resolve("sums.sha256"), bsd);
		Files.writeString(dir.resolve("sums.xml"), xml.append("</digester>\n"));
	}

	@Test
	void matchingThenDifferingAndMissing() throws Exception {
		makeFolder();
		CheckRun run = CheckRun.of(dir.toString(), "sums.md5", "sums.sha256", "sums.xml");
		// 3 GNU + 3 BSD + 3 XML entries with an MD5 alternate each
		assertEquals("Entries checked: 12 (matching: 12, differing: 0, missing: 0); digest files not read: 0", run.report);
		assertTrue(run.output.contains("Analyzed digest file " + dir.resolve("sums.xml")), run.output);
		assertTrue(run.output.contains("OK: " + dir.resolve("a.txt") + " (SHA256)"), run.output);

		// Each file has four entries, so a.txt still matches in four, b.txt differs in all four
		// and c.txt is missing in all four: 4, 4 and 4.
		Files.writeString(dir.resolve("b.txt"), "altered");
		Files.delete(dir.resolve("c.txt"));
		run = CheckRun.of(dir.toString(), "sums.md5", "sums.sha256", "sums.xml");
		// The report's first line is followed by lines naming the failed entries, so the match
		// ends at the newline.
		assertTrue(run.report.startsWith("Entries checked: 12 (matching: 4, differing: 4, missing: 4); digest files not read: 0\n"), run.report);
		assertTrue(run.report.contains("Differing: " + dir.resolve("b.txt") + " (MD5)"), run.report);
		assertTrue(run.report.contains("Missing: " + dir.resolve("c.txt") + " (SHA-1)"), run.report);
		assertTrue(run.output.contains("FAILED: " + dir.resolve("b.txt") + " (MD5): the digest differs"), run.output);
		assertTrue(run.output.contains("FAILED: " + dir.resolve("c.txt") + " (SHA-1): file not found"), run.output);
	}

	@Test
	void sameFolderAsFileUrls() throws Exception {
		makeFolder();
		Files.writeString(dir.resolve("b.txt"), "altered");
		// A URI string contains "://", so CheckRun opens it in the network browser instead of the
		// local one.
		CheckRun run = CheckRun.of(dir.toUri().toString(), "sums.md5", "sums.sha256", "sums.xml");
		// Only b.txt is altered, so its four entries differ and the other eight match.
		assertTrue(run.report.startsWith("Entries checked: 12 (matching: 8, differing: 4, missing: 0); digest files not read: 0\n"), run.report);
		assertTrue(run.output.contains("Analyzed digest URL file://"), run.output);
		// The URI of an existing directory ends in '/', so appending the name gives the file's URL
		// path.
		assertTrue(run.output.contains("FAILED: file://" + dir.toUri().getPath() + "b.txt (SHA256): the digest differs"), run.output);
	}

	@Test
	void parserErrorsAreReportedAndTheCheckFinishes() throws Exception {
		String a = hex("MD5", "x");
		Files.writeString(dir.resolve("x"), "x");
		// One GNU line and one BSD line in the same file.
		Files.writeString(dir.resolve("mixed.md5"), a + " *x\nMD5 (x) = " + a + "\n");
		// Dropping the first character of a 32-digit MD5 hex leaves 31 digits, an odd count.
		Files.writeString(dir.resolve("odd.md5"), a.substring(1) + " *x\n");
		Files.writeString(dir.resolve("unknown.sha1"), "FOO (x) = " + a + "\n");
		Files.writeString(dir.resolve("old.xml"), "<digester version=\"2.0\" level=\"1\" target=\"x\"/>");
		// Two spaces instead of " *" is the GNU text-mode form. This is the only readable file,
		// and it gives the single checked entry.
		Files.writeString(dir.resolve("good.md5"), a + "  x\n");
		CheckRun run = CheckRun.of(dir.toString(), "mixed.md5", "odd.md5", "unknown.sha1", "old.xml", "good.md5");

		assertTrue(run.report.startsWith("Entries checked: 1 (matching: 1, differing: 0, missing: 0); digest files not read: 4\n"), run.report);
		assertTrue(run.report.contains("Not read: " + dir.resolve("mixed.md5") + " (Mixed GNU and BSD lines)"), run.report);
		assertTrue(run.report.contains("Not read: " + dir.resolve("odd.md5") + " (Invalid hex digest found)"), run.report);
		assertTrue(run.report.contains("Not read: " + dir.resolve("unknown.sha1") + " (Unsupported algorithm (FOO))"), run.report);
		assertTrue(run.report.contains("Not read: " + dir.resolve("old.xml") + " (Unsupported XML version (2.0))"), run.report);
		// The output view words the same error differently from the report.
		assertTrue(run.output.contains("Error while reading file " + dir.resolve("mixed.md5") + " (mixed GNU/BSD lines)"), run.output);
	}
}
