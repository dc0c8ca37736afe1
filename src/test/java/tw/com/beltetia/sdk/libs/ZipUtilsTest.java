/*
 * Checks ZipUtils.UnZipFolder. A file larger than one buffer must come out byte for byte, and a
 * file whose folders have no entries of their own must still be written. An entry that climbs out
 * of the target with .. must be refused with IOException, and nothing may be written outside. Also
 * checks that traverseFolder2 logs file names, an empty folder and a path that does not exist
 * under its own tag.
 */
package tw.com.beltetia.sdk.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private boolean logged(String msg) {
		return ShadowLog.getLogsForTag("traverseFolder2").stream().anyMatch(log -> log.msg.equals(msg));
	}

	@Test
	public void unzipsFoldersAndFilesThenWalksThem() throws Exception {
		byte[] big = new byte[3000]; // more than one read of the 1024-byte buffer
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		File zip = tmp.newFile("app.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("lib/"));
			out.putNextEntry(new ZipEntry("lib/a.so"));
			out.write(big);
			out.putNextEntry(new ZipEntry("res/raw/b.txt")); // no entry for its folders
			// A folder entry with no files, which the walk later logs as empty.
			out.putNextEntry(new ZipEntry("empty/"));
		}
		File target = tmp.newFolder("out");
		ZipUtils.UnZipFolder(zip.getPath(), target.getPath());
		assertArrayEquals(big, Files.readAllBytes(new File(target, "lib/a.so").toPath()));
		assertTrue(new File(target, "res/raw/b.txt").isFile());

		new ZipUtils().traverseFolder2(target.getPath());
		// A path that does not exist takes the not-found branch.
		new ZipUtils().traverseFolder2(new File(target, "missing").getPath());
		assertTrue(logged("file2.Name:a.so"));
		assertTrue(logged("資料匣是空的!"));
		assertTrue(logged("檔案不存在!"));
	}

	@Test
	public void entryOutsideTheTargetIsRefused() throws Exception {
		File zip = tmp.newFile("bad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../outside.txt"));
		}
		File target = tmp.newFolder("bad");
		assertThrows(IOException.class, () -> ZipUtils.UnZipFolder(zip.getPath(), target.getPath()));
		// ../outside.txt from the bad folder would name this file in the temporary root, which
		// must not exist.
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}
}
