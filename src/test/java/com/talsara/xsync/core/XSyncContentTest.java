/*
 * Checks that XSyncContent reads a file's leading mark and version, and that it refuses to open
 * content it cannot accept. Each test builds a file in a temporary folder, wraps it with the
 * RUNNING_JAVA cipher choice and asks for an input stream. Every refusal must surface as an
 * XSyncException, whether it comes from getInputStream or from the constructor.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSyncContentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A file in the header stand-in's layout, followed by a licence section and some content. */
	private File drmFile(String mark, String version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mark.getBytes("US-ASCII"));
		out.write(version.getBytes("US-ASCII"));
		out.write(1);					// cipher mode
		out.write(new byte[] { 0, 0, 0, 0 });		// skip offset
		out.write(new byte[] { 0, 0 });		// meta
		out.write(new byte[] { 0, 0 });		// domain
		byte[] licence = new byte[64];
		// The licence length sits in the first of the four length bytes, here 64 followed by three
		// zeros.
		out.write(new byte[] { (byte) licence.length, 0, 0, 0 });
		out.write(licence);
		out.write(new byte[1024]);
		File f = tmp.newFile();
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	@Test
	public void licenceIsRefusedWithoutDeviceKey() throws Exception {
		try {
			// The licence is all zero bytes, so this device key cannot unlock it and
			// getInputStream must throw before fail is reached.
			new XSyncContent(drmFile("XSYNC", "02.00.01.00"), "00:11:22:33:44:55", XSyncCipher.RUNNING_JAVA)
					.getInputStream(RuntimeEnvironment.getApplication());
			fail("licence passed");
		} catch (XSyncException e) {
			// the bookshelf strips this prefix and shows the rest
			assertTrue(e.toString().startsWith("com.talsara.xsync.XSyncException: "));
		}
	}

	@Test
	public void otherFilesAndVersionsAreRefused() throws Exception {
		// A mark other than XSYNC is not recognised. An older version is still recognised and
		// reports its version string, but both must still fail to open.
		XSyncContent plain = new XSyncContent(drmFile("PK\3\4x", "02.00.01.00"), "key", XSyncCipher.RUNNING_JAVA);
		assertFalse(plain.isXSyncFile());
		XSyncContent old = new XSyncContent(drmFile("XSYNC", "01.00.00.00"), "key", XSyncCipher.RUNNING_JAVA);
		assertTrue(old.isXSyncFile());
		assertEquals("01.00.00.00", old.getVersion());
		for (XSyncContent content : new XSyncContent[] { plain, old }) {
			try {
				content.getInputStream(RuntimeEnvironment.getApplication());
				fail("opened " + content.getDrmFile());
			} catch (XSyncException expected) {
			}
		}
		try {
			// An empty file is refused in the constructor itself, before any stream is requested.
			new XSyncContent(tmp.newFile(), "key", XSyncCipher.RUNNING_JAVA);
			fail("opened an empty file");
		} catch (XSyncException expected) {
		}
	}
}
