package com.lf.digester.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In the started program: Check on a data file selected in the local browser checks it through the x.iso.sha1 beside it. */
class CheckAlternateTest {

	@TempDir
	Path dir;

	@Test
	void dataFileIsCheckedThroughItsDigestFile() throws Exception {
		Files.writeString(dir.resolve("x.iso"), "disk image");
		Files.writeString(dir.resolve("x.iso.sha1"), CheckRun.hex("SHA-1", "disk image") + "  x.iso\n");
		CheckRun run = CheckRun.of(dir.toString(), "x.iso");
		assertEquals("Entries checked: 1 (matching: 1, differing: 0, missing: 0); digest files not read: 0", run.report);
		assertTrue(run.output.contains("OK: " + dir.resolve("x.iso") + " (SHA1)"), run.output);
	}
}
