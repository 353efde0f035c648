/*
 * Builds small EPUB archives in a temporary folder, unpacks them, and runs
 * EpubMetaReader.readEpubMeta on the folder with a plain file accessor. Each test then checks what
 * the reader produced: OPF metadata, manifest size, file paths in spine order, and
 * table-of-contents entries. The entries come from an NCX for the EPUB 2 book and for an EPUB 3
 * book whose spine names one, and from the toc nav for the other EPUB 3 books. The last test
 * checks that a folder with the wrong mimetype raises an exception.
 */
package com.welvador.abookalib.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The viewer opens a book by reading its unpacked folder: mimetype, container, OPF (manifest and
 * spine), then the NCX (EPUB 2) or nav document (EPUB 3) for the table of contents.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubMetaReaderTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards, and makeBook puts both the zip and
	 * the unpacked copy there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Plain file reader, the role the DRM accessor plays for unprotected books. */
	private static final InnEpub_FileAccessor PLAIN = new InnEpub_FileAccessor() {
		// Reads the whole file into bytes and only then decodes it as UTF-8, so a multibyte
		// character split across two 4096-byte reads still decodes correctly. Any failure, such as
		// a missing file, returns null instead of throwing.
		public String getReadFile(Context context, String path) {
			try {
				InputStream in = new FileInputStream(path);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
				in.close();
				return out.toString("UTF-8");
			} catch (Exception e) {
				return null;
			}
		}
	};

	/**
	 * The rootfile points at OEBPS/content.opf, so every book below puts its OPF there and its
	 * manifest hrefs resolve against OEBPS.
	 */
	private static final String CONTAINER = "<?xml version=\"1.0\"?>\n"
			+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
			+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";

	/**
	 * Every chapter has an h1 with id "top", so the "#top" fragments in the tables of contents
	 * point at a real element.
	 */
	private static String chapter(String title) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
				+ "</title></head><body><h1 id=\"top\">" + title + "</h1><p>Text.</p></body></html>";
	}

	/** Zips the entries (mimetype first, stored) and unpacks the zip as the importer does. */
	private String makeBook(String name, String[][] entries) throws Exception {
		// Entries go into the zip in array order, so callers list mimetype first.
		File zip = tmp.newFile(name + ".epub");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip));
		for (String[] e : entries) {
			zout.putNextEntry(new ZipEntry(e[0]));
			zout.write(e[1].getBytes("UTF-8"));
			zout.closeEntry();
		}
		zout.close();
		File dir = tmp.newFolder(name);
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
		ZipEntry entry;
		byte[] buf = new byte[4096];
		// Each entry name becomes a path under dir, and mkdirs creates folders such as META-INF
		// and OEBPS/text before the file is written.
		while ((entry = zin.getNextEntry()) != null) {
			File f = new File(dir, entry.getName());
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			int n;
			while ((n = zin.read(buf)) > 0) out.write(buf, 0, n);
			out.close();
		}
		zin.close();
		// The unpacked folder, not the zip, is the root that readEpubMeta reads.
		return dir.getPath();
	}

	@Test
	public void readsEpub2SpineManifestAndNcxToc() throws Exception {
		// The manifest lists c2 before c1 while the spine lists c1 first, so the path checks below
		// can tell spine order from manifest order.
		String opf = "<?xml version=\"1.0\"?><package version=\"2.0\" unique-identifier=\"bookid\" xmlns=\"http://www.idpf.org/2007/opf\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Chapters</dc:title><dc:identifier id=\"bookid\">urn:test:2</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
		// Has a docTitle, a docAuthor and two navPoints, the second with a "#top" fragment, so the
		// test can check that fragments are kept in contentSrc.
		String ncx = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"urn:test:2\"/></head>"
				+ "<docTitle><text>Two Chapters</text></docTitle><docAuthor><text>Kim</text></docAuthor><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"text/c2.xhtml#top\"/></navPoint>"
				+ "</navMap></ncx>";
		String root = makeBook("book2", new String[][] {
				{ "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
				{ "OEBPS/content.opf", opf }, { "OEBPS/toc.ncx", ncx },
				{ "OEBPS/text/c1.xhtml", chapter("One") }, { "OEBPS/text/c2.xhtml", chapter("Two") } });

		EpubMeta meta = EpubMetaReader.readEpubMeta(RuntimeEnvironment.getApplication(), PLAIN, root);

		assertEquals("Two Chapters", meta.epubPackage.metadata.title);
		assertEquals("bookid", meta.epubPackage.uniqueId);
		// The NCX item is counted in the manifest (3 items) but is not in the spine (2 items).
		assertEquals(3, meta.epubPackage.manifest.count());
		assertEquals(2, meta.epubPackage.spine.itemCount());
		assertTrue(meta.ncxPath.endsWith("toc.ncx"));
		// spine order, not manifest order, decides the file of each index
		HashMap paths = EpubMetaUtil.collectFilePaths(meta);
		// The keys are spine indexes 0 and 1, and the values are full paths under root. Wrapping
		// both sides in File makes the separators match before they are compared.
		assertEquals(2, paths.size());
		assertEquals(new File(root, "OEBPS/text/c1.xhtml").getPath(), new File((String) paths.get(0)).getPath());
		assertEquals(new File(root, "OEBPS/text/c2.xhtml").getPath(), new File((String) paths.get(1)).getPath());

		// The NCX's title and author keep their own fields; the uid and language are not theirs.
		assertEquals("Two Chapters", meta.bookInfo.title);
		assertEquals("Kim", meta.bookInfo.author);
		// An NCX head meta for the uid does not fill the uid field; it and the language stay as
		// empty strings, not null.
		assertEquals("", meta.bookInfo.uid);
		assertEquals("", meta.bookInfo.language);
		NavPointList toc = meta.bookInfo.navList;
		assertEquals(2, toc.count());
		assertEquals("Chapter One", toc.getItem(0).text);
		assertEquals("text/c1.xhtml", toc.getItem(0).contentSrc);
		// playOrder is read from the attribute as an int.
		assertEquals(1, toc.getItem(0).playOrder);
		assertEquals("Chapter Two", toc.getItem(1).text);
		assertEquals("text/c2.xhtml#top", toc.getItem(1).contentSrc);
	}

	@Test
	public void readsEpub3NavDocumentToc() throws Exception {
		// The nav document is itself a spine item (linear="no"), so it takes index 0 and the
		// chapter takes index 1.
		String opf = "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"bookid\" xmlns=\"http://www.idpf.org/2007/opf\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Nav Book</dc:title><dc:identifier id=\"bookid\">urn:test:3</dc:identifier></metadata>"
				+ "<manifest><item id=\"toc\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"toc\" linear=\"no\"/><itemref idref=\"c1\"/></spine></package>";
		String nav = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head>"
				+ "<body><nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">Opening</a></li><li><a href=\"c1.xhtml#top\">Top</a></li></ol></nav></body></html>";
		String root = makeBook("book3", new String[][] {
				{ "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
				{ "OEBPS/content.opf", opf }, { "OEBPS/nav.xhtml", nav }, { "OEBPS/c1.xhtml", chapter("One") } });

		EpubMeta meta = EpubMetaReader.readEpubMeta(RuntimeEnvironment.getApplication(), PLAIN, root);

		assertEquals("Nav Book", meta.epubPackage.metadata.title);
		assertEquals(2, meta.epubPackage.manifest.count());
		HashMap paths = EpubMetaUtil.collectFilePaths(meta);
		assertEquals(2, paths.size());
		assertTrue(((String) paths.get(1)).endsWith("c1.xhtml"));
		// With no NCX, ncxPath holds the nav document's path instead.
		assertTrue(meta.ncxPath.endsWith("nav.xhtml"));

		NavPointList toc = meta.bookInfo.navList;
		assertEquals(2, toc.count());
		assertEquals("Opening", toc.getItem(0).text);
		assertEquals("c1.xhtml", toc.getItem(0).contentSrc);
		assertEquals("c1.xhtml#top", toc.getItem(1).contentSrc);
	}

	/** An EPUB 3 book may name its backward-compatible NCX in the spine toc attribute. */
	@Test
	public void readsEpub3BookWhoseSpineNamesNcx() throws Exception {
		// The metadata has no identifier, and the title contains an escaped ampersand that the
		// reader must decode.
		String opf = "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"bookid\" xmlns=\"http://www.idpf.org/2007/opf\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Salt &amp; Pepper</dc:title></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>";
		// The NCX label also carries an escaped ampersand, so entity decoding is checked in the
		// table of contents too.
		String ncx = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Q &amp; A</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
				+ "</navMap></ncx>";
		String root = makeBook("book3ncx", new String[][] {
				{ "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
				{ "OEBPS/content.opf", opf }, { "OEBPS/toc.ncx", ncx }, { "OEBPS/c1.xhtml", chapter("One") } });

		EpubMeta meta = EpubMetaReader.readEpubMeta(RuntimeEnvironment.getApplication(), PLAIN, root);

		assertEquals("Salt & Pepper", meta.epubPackage.metadata.title);
		NavPointList toc = meta.bookInfo.navList;
		assertEquals(1, toc.count());
		assertEquals("Q & A", toc.getItem(0).text);
		assertEquals("c1.xhtml", toc.getItem(0).contentSrc);
	}

	/** Only list items of the toc nav are entries; a heading in it and the landmarks nav are not. */
	@Test
	public void readsEpub3TocNavOnly() throws Exception {
		// Same package as the earlier nav book, without an identifier.
		String opf = "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"bookid\" xmlns=\"http://www.idpf.org/2007/opf\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Nav Book</dc:title></metadata>"
				+ "<manifest><item id=\"toc\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"toc\" linear=\"no\"/><itemref idref=\"c1\"/></spine></package>";
		// The toc nav has an h2 heading before its list, and a second landmarks nav follows with
		// its own entry. Neither may add to the count of one.
		String nav = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head>"
				+ "<body><nav epub:type=\"toc\"><h2><span>Contents</span></h2><ol><li><a href=\"c1.xhtml\">Tom &amp; Jerry</a></li></ol></nav>"
				+ "<nav epub:type=\"landmarks\"><ol><li><a href=\"c1.xhtml\">Start</a></li></ol></nav></body></html>";
		String root = makeBook("book3nav", new String[][] {
				{ "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
				{ "OEBPS/content.opf", opf }, { "OEBPS/nav.xhtml", nav }, { "OEBPS/c1.xhtml", chapter("One") } });

		EpubMeta meta = EpubMetaReader.readEpubMeta(RuntimeEnvironment.getApplication(), PLAIN, root);

		NavPointList toc = meta.bookInfo.navList;
		assertEquals(1, toc.count());
		assertEquals("Tom & Jerry", toc.getItem(0).text);
		assertEquals("c1.xhtml", toc.getItem(0).contentSrc);
	}

	@Test
	public void rejectsFolderWithWrongMimetype() throws Exception {
		// Besides the wrong mimetype, the book has no OPF. Any exception passes the test, so it
		// does not show which check rejected the folder.
		String root = makeBook("bad", new String[][] { { "mimetype", "application/zip" }, { "META-INF/container.xml", CONTAINER } });
		try {
			EpubMetaReader.readEpubMeta(RuntimeEnvironment.getApplication(), PLAIN, root);
			fail("a folder that is no epub must not open");
		} catch (Exception expected) {
		}
	}
}
