package com.lf.digester.check;

import static com.lf.digester.check.CheckRun.hex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.digester.check.report.CheckReport;
import com.lf.vfslib.core.VFSLibSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GNU, BSD and XML digest files of one folder, read as local files and as file:// URLs; the parsers' errors. */
class CheckTaskTest {

	@TempDir
	Path dir;

	private File[] makeFolder() throws Exception {
		String[] names = { "a.txt", "b.txt", "c.txt" };
		StringBuilder gnu = new StringBuilder(), bsd = new StringBuilder();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<digester version=\"1.1\" level=\"2\" target=\".\">\n");
		for (String name : names) {
			String text = "content of " + name;
			Files.writeString(dir.resolve(name), text);
			gnu.append(hex("MD5", text)).append(" *").append(name).append('\n');
			bsd.append("SHA256 (").append(name).append(") = ").append(hex("SHA-256", text)).append('\n');
			xml.append("<file name=\"").append(name).append("\" size=\"").append(text.length()).append("\"><digest algorithm=\"SHA-1\">")
					.append(hex("SHA-1", text)).append("</digest><digest algorithm=\"MD5\">").append(hex("MD5", text)).append("</digest></file>\n");
		}
		Files.writeString(dir.resolve("sums.md5"), gnu);
		Files.writeString(dir.resolve("sums.sha256"), bsd);
		Files.writeString(dir.resolve("sums.xml"), xml.append("</digester>\n"));
		return new File[] { dir.resolve("sums.md5").toFile(), dir.resolve("sums.sha256").toFile(), dir.resolve("sums.xml").toFile() };
	}

	private static void assertCounts(CheckRun run, int match, int differ, int missing) {
		assertEquals(0, run.status);
		assertEquals(match, run.report.getCount(CheckReport.MATCH), run.text());
		assertEquals(differ, run.report.getCount(CheckReport.DIFFER), run.text());
		assertEquals(missing, run.report.getCount(CheckReport.MISSING), run.text());
		assertTrue(run.report.getFailures().isEmpty(), run.text());
	}

	@Test
	void matchingThenDifferingAndMissing() throws Exception {
		File[] digests = makeFolder();
		CheckRun run = CheckRun.of(digests, null);
		// 3 GNU + 3 BSD + 3 XML entries with an MD5 alternate each
		assertCounts(run, 12, 0, 0);
		assertTrue(run.text().contains("Analyzed digest file " + digests[2]), run.text());
		assertTrue(run.text().contains("OK: " + dir.resolve("a.txt") + " (SHA256)"), run.text());

		Files.writeString(dir.resolve("b.txt"), "altered");
		Files.delete(dir.resolve("c.txt"));
		run = CheckRun.of(digests, null);
		assertCounts(run, 4, 4, 4);
		assertTrue(run.text().contains("FAILED: " + dir.resolve("b.txt") + " (MD5): the digest differs"), run.text());
		assertTrue(run.text().contains("FAILED: " + dir.resolve("c.txt") + " (SHA-1): file not found"), run.text());
		assertTrue(run.report.getDetails().contains("Missing: " + dir.resolve("c.txt")), run.report.getDetails());
	}

	@Test
	void sameFolderAsFileUrls() throws Exception {
		File[] digests = makeFolder();
		Files.writeString(dir.resolve("b.txt"), "altered");
		FileObject[] urls = new FileObject[digests.length];
		for (int i = 0; i < urls.length; i++) urls[i] = VFSLibSettings.getManagerNetwork().resolveFile(digests[i].toURI().toString());
		CheckRun run = CheckRun.of(null, urls);
		assertCounts(run, 8, 4, 0);
		assertTrue(run.text().contains("Analyzed digest URL file://"), run.text());
		assertTrue(run.text().contains("FAILED: file://" + dir.toUri().getPath() + "b.txt (SHA256): the digest differs"), run.text());
	}

	@Test
	void parserErrorsAreReportedAndTheCheckFinishes() throws Exception {
		String a = hex("MD5", "x");
		Files.writeString(dir.resolve("x"), "x");
		Files.writeString(dir.resolve("mixed.md5"), a + " *x\nMD5 (x) = " + a + "\n");
		Files.writeString(dir.resolve("odd.md5"), a.substring(1) + " *x\n");
		Files.writeString(dir.resolve("unknown.sha1"), "FOO (x) = " + a + "\n");
		Files.writeString(dir.resolve("old.xml"), "<digester version=\"2.0\" level=\"1\" target=\"x\"/>");
		Files.writeString(dir.resolve("notes.txt"), "text");
		Files.writeString(dir.resolve("good.md5"), a + "  x\n");
		String[] names = { "mixed.md5", "odd.md5", "unknown.sha1", "old.xml", "notes.txt", "good.md5" };
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) files[i] = dir.resolve(names[i]).toFile();
		CheckRun run = CheckRun.of(files, null);

		assertEquals(0, run.status);
		assertEquals(1, run.report.getCount(CheckReport.MATCH), run.text());
		Map<String, String> failures = run.report.getFailures();
		assertEquals("Mixed GNU and BSD lines", failures.get(files[0].getAbsolutePath()));
		assertEquals("Invalid hex digest found", failures.get(files[1].getAbsolutePath()));
		assertEquals("Unsupported algorithm (FOO)", failures.get(files[2].getAbsolutePath()));
		assertEquals("Unsupported XML version (2.0)", failures.get(files[3].getAbsolutePath()));
		assertEquals("Not a digest file", failures.get(files[4].getAbsolutePath()));
		assertTrue(run.text().contains("Error while reading file " + files[0] + " (mixed GNU/BSD lines)"), run.text());
		assertTrue(run.text().contains(files[4] + " is not a digest file"), run.text());
		assertTrue(run.report.getDetails().contains("Not read: " + files[2] + " (Unsupported algorithm (FOO))"), run.report.getDetails());
	}
}
