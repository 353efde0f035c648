/*
 * Builds small EPUB books in a temporary folder, zips them and unzips them again, then runs
 * InnEpubFileController.getEpubMeta on the unzipped root and checks the metadata, spine, cover
 * path and table of contents it fills in. makeBook is the setup every test shares, opf varies the
 * package version and the manifest's nav item, and toc flattens the resulting nav list into one
 * string so that a single assertion checks labels, targets and their order together. The cases
 * cover an EPUB 2 book read through its NCX, EPUB 3 books read through a navigation document, text
 * split around an entity, and books that must be refused.
 */
package com.welvador.common.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnEpubFileControllerTest {

	/**
	 * JUnit gives each test a fresh root and deletes it afterwards; newFile and newFolder throw if
	 * the name already exists in that root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The container points at OEBPS/content.opf, so every other entry goes under OEBPS/ and the
	 * manifest hrefs resolve against that folder.
	 */
	private static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
			+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";

	/**
	 * Each navPoint's src matches a manifest chapter href, so the expected toc string can use the
	 * same names.
	 */
	private static final String NCX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
			+ "<docTitle><text>Book</text></docTitle><navMap>"
			+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
			+ "<navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>Chapter 2</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
			+ "</navMap></ncx>";

	/** Reads the unzipped files as they are, as a book without DRM. */
	private static class PlainAccessor extends InnEpub_FileAccessor {
		/**
		 * The controller gets every file's text through this accessor, so returning the raw UTF-8
		 * contents means no decryption step takes part in these tests.
		 */
		@Override
		public String getReadFile(Context ctx, String path) throws Exception {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		}
	}

	/**
	 * The navItem text is spliced into the manifest right after the ncx item: empty for EPUB 2, or
	 * an item with properties="nav" for EPUB 3. The cover is reached through meta name="cover",
	 * which names the manifest id "cover". The spine lists two itemrefs and names "ncx" as its
	 * toc.
	 */
	private static String opf(String version, String navItem) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + version + "\" unique-identifier=\"bookid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:creator>Kim</dc:creator>"
				+ "<dc:publisher>Test Press</dc:publisher><dc:identifier id=\"bookid\">urn:uuid:1234</dc:identifier>"
				+ "<meta name=\"cover\" content=\"cover\"/></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + navItem
				+ "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
				+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"ch1\" linear=\"yes\"/><itemref idref=\"ch2\"/></spine></package>";
	}

	/** Zips the book as an .epub, unzips it as the import does, and returns the unzipped root. */
	private File makeBook(String name, String... entries) throws Exception {
		// The .epub goes in the temporary root and the unzipped folder sits beside it under the
		// same name, so each name may be used only once per test.
		File epub = tmp.newFile(name + ".epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
		// Entries alternate path and content: ("mimetype", "application/epub+zip") makes one
		// entry. An odd count throws at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			// cover.png holds the three letters "png" and is no real image; the tests only check
			// its path.
			zip.write(entries[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		// Closing writes the zip's central directory, which ZipFile needs before it can open the
		// archive.
		zip.close();
		File root = tmp.newFolder(name);
		ZipFile zf = new ZipFile(epub);
		for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			// No directory entries are written, so a name such as "OEBPS/ch1.xhtml" needs mkdirs
			// to create its parent folders first.
			File out = new File(root, entry.getName());
			out.getParentFile().mkdirs();
			InputStream in = zf.getInputStream(entry);
			Files.copy(in, out.toPath());
			in.close();
		}
		zf.close();
		return root;
	}

	/**
	 * Each nav item becomes "trimmed label>src;", so the two NCX points give "Chapter
	 * 1>ch1.xhtml;Chapter 2>ch2.xhtml;".
	 */
	private static String toc(InnEpubMeta meta) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < meta.NcxFile.NaviList.GetCount(); i++) {
			InnEpubMeta_NcxFile_NavItem item = meta.NcxFile.NaviList.GetItem(i);
			sb.append(item.Text.trim()).append('>').append(item.ContentSrc).append(';');
		}
		return sb.toString();
	}

	@Test
	public void readsEpub2MetadataSpineAndToc() throws Exception {
		File root = makeBook("epub2", "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", opf("2.0", ""), "OEBPS/toc.ncx", NCX, "OEBPS/cover.png", "png",
				"OEBPS/ch1.xhtml", "<html/>", "OEBPS/ch2.xhtml", "<html/>");

		InnEpubMeta meta = InnEpubFileController.getEpubMeta(ctx, new PlainAccessor(), root.getPath());

		assertEquals("2.0", meta.OpfFile.Version);
		assertEquals("Test Book", meta.OpfFile.Metadata.Title);
		assertEquals("Kim", meta.OpfFile.Metadata.Creator.get(0).Value);
		assertEquals("Test Press", meta.OpfFile.Metadata.Publisher.get(0));
		// The cover path is a full path under the unzipped root: meta cover leads to manifest id
		// "cover", and its href is resolved against OEBPS.
		assertEquals(new File(root, "OEBPS/cover.png").getPath(), meta.coverImageFilePath);
		assertEquals(2, meta.OpfFile.SpineData.GetItemCount());
		// idHref holds the itemref's idref, "ch2", not the file href.
		assertEquals("ch2", meta.OpfFile.SpineData.GetItem(1).idHref);
		// Toc keeps the spine's toc attribute, a manifest id rather than a path.
		assertEquals("ncx", meta.OpfFile.SpineData.Toc);
		assertEquals("Chapter 1>ch1.xhtml;Chapter 2>ch2.xhtml;", toc(meta));
	}

	/** The parser hands text split around an entity in pieces; each value keeps them all. */
	@Test
	public void keepsTitleAndTocTextSplitAroundAnEntity() throws Exception {
		// Only the title and the first NCX label are changed to contain &amp;. Every other value
		// stays as in the plain EPUB 2 book.
		File root = makeBook("entity", "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", opf("2.0", "").replace("Test Book", "Tom &amp; Jerry"),
				"OEBPS/toc.ncx", NCX.replace("Chapter 1", "Cats &amp; Dogs"), "OEBPS/cover.png", "png",
				"OEBPS/ch1.xhtml", "<html/>", "OEBPS/ch2.xhtml", "<html/>");

		InnEpubMeta meta = InnEpubFileController.getEpubMeta(ctx, new PlainAccessor(), root.getPath());

		assertEquals("Tom & Jerry", meta.OpfFile.Metadata.Title);
		assertEquals("Cats & Dogs>ch1.xhtml;Chapter 2>ch2.xhtml;", toc(meta));
	}

	/**
	 * The EPUB 3 table of contents is the navigation document, not the NCX the spine names; each
	 * li closes at its own end tag, and the landmarks nav is no part of it.
	 */
	@Test
	public void readsEpub3TocFromNavDocument() throws Exception {
		// The toc nav holds a nested ol under chapter 2 and an li that has a span but no link. A
		// landmarks nav follows it.
		String nav = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Chapter 1</a></li>"
				+ "<li><a href=\"ch2.xhtml\">Chapter 2</a><ol><li><a href=\"ch2.xhtml#s1\">Section 2.1</a></li></ol></li>"
				+ "<li><span>Appendix</span></li></ol></nav>"
				+ "<nav epub:type=\"landmarks\"><ol><li><a href=\"ch1.xhtml\">Start</a></li></ol></nav></body></html>";
		// The NCX is still present and the spine still names it, so the expected toc shows that
		// the nav document is used in its place.
		File root = makeBook("epub3", "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", opf("3.0", "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"),
				"OEBPS/toc.ncx", NCX, "OEBPS/nav.xhtml", nav, "OEBPS/cover.png", "png",
				"OEBPS/ch1.xhtml", "<html/>", "OEBPS/ch2.xhtml", "<html/>");

		InnEpubMeta meta = InnEpubFileController.getEpubMeta(ctx, new PlainAccessor(), root.getPath());

		assertEquals("3.0", meta.OpfFile.Version);
		assertEquals("Test Book", meta.OpfFile.Metadata.Title);
		// For EPUB 3, ncxFilePath holds the navigation document's path.
		assertEquals(new File(root, "OEBPS/nav.xhtml").getPath(), meta.ncxFilePath);
		// The nested Section 2.1 comes straight after its parent, in document order. Appendix has
		// no anchor, so its src is empty. The landmarks entry "Start" does not appear.
		assertEquals("Chapter 1>ch1.xhtml;Chapter 2>ch2.xhtml;Section 2.1>ch2.xhtml#s1;Appendix>;", toc(meta));
	}

	/** A heading span before the first entry is no entry, and a label split around an entity stays whole. */
	@Test
	public void readsEpub3NavWithHeadingSpanAndEntity() throws Exception {
		// The h2 heading "Contents" sits inside the toc nav but before its ol.
		String nav = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><h2><span>Contents</span></h2><ol><li><a href=\"ch1.xhtml\">Cats &amp; Dogs</a></li></ol></nav></body></html>";
		File root = makeBook("epub3span", "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", opf("3.0", "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"),
				"OEBPS/toc.ncx", NCX, "OEBPS/nav.xhtml", nav, "OEBPS/cover.png", "png",
				"OEBPS/ch1.xhtml", "<html/>", "OEBPS/ch2.xhtml", "<html/>");

		InnEpubMeta meta = InnEpubFileController.getEpubMeta(ctx, new PlainAccessor(), root.getPath());

		assertEquals("Cats & Dogs>ch1.xhtml;", toc(meta));
	}

	@Test
	public void refusesBookWithWrongMimetypeOrNoContainer() throws Exception {
		// The first book has the wrong mimetype text but a valid container. The second has a
		// correct mimetype and no container.
		File wrongType = makeBook("wrong", "mimetype", "application/zip", "META-INF/container.xml", CONTAINER);
		File noContainer = makeBook("nocontainer", "mimetype", "application/epub+zip");
		// fail throws an AssertionError, which is an Error and not an Exception, so it passes
		// through the catch and fails the test when a book is accepted.
		for (File root : new File[] { wrongType, noContainer }) {
			try {
				InnEpubFileController.getEpubMeta(ctx, new PlainAccessor(), root.getPath());
				fail("accepted " + root.getName());
			} catch (Exception expected) {
			}
		}
	}
}
