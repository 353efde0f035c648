/*
 * Parses OPF package text into the EpubMeta given to the constructor, acting as a SAX content
 * handler. parse reads the whole file through the accessor and feeds it to a namespace-aware
 * reader with this object as handler. startElement stores attribute data at once for package,
 * meta, item, spine, itemref and reference. For text-bearing metadata elements it records the
 * element in currentName, and for creator, contributor, date and identifier it also creates an
 * entry and remembers its index. characters routes text by currentName, endElement clears it, and
 * textStarted joins text split across callbacks.
 */
package com.welvador.abookalib.epub;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.welvador.abookalib.log.ExceptionLogger;

public final class OpfMetaParser extends BaseSaxHandler {

    private static String logTag = "InnEpubMeta_OpfFile_SAXHandler";
    private static boolean debugEnabled = false;
    /**
     * Set by every recognised start tag and cleared by endElement; only the title branch of
     * characters tests it.
     */
    private boolean inText = false;
    /**
     * False at each start tag and true after the first text chunk, so the first chunk replaces or
     * adds an entry and later chunks of the same element are appended. endElement leaves it set;
     * the next start tag resets it.
     */
    private boolean textStarted = false;
    /**
     * Local name of the recognised element still open, or empty; characters matches it
     * case-insensitively.
     */
    private String currentName = "";
    /**
     * Index of the entry just added to the creators, contributors, dates or identifiers list,
     * shared by all four; each such start tag overwrites it, so characters writes into that
     * element's own entry.
     */
    private int itemIndex = 0;
    /**
     * Set once by the constructor; every callback writes into it.
     */
    private EpubMeta book = null;

    public OpfMetaParser(EpubMeta metainfo) {
        book = metainfo;
    }

    /**
     * Returns true or rethrows. The OPF is read into one string, so the whole file is held in
     * memory while parsing. Each catch logs through ExceptionLogger and rethrows the same
     * exception, so callers see its original type.
     */
    public final boolean parse(Context ctx, InnEpub_FileAccessor contentsInterface, String fileName) throws Exception {
        boolean isParse = false;
        try {
            String opfInfo = contentsInterface.getReadFile(ctx, fileName);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace-aware, so localName is the bare element name on every SAX implementation.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // external entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The callbacks run synchronously inside this call, so book is fully filled when it
            // returns.
            xr.parse(new InputSource(new StringReader(opfInfo)));

            isParse = true;
        } catch (ParserConfigurationException e) {
            ExceptionLogger.logException(e);
            throw e;
        } catch (SAXException e) {
            ExceptionLogger.logException(e);
            throw e;
        } catch (IOException e) {
            ExceptionLogger.logException(e);
            throw e;
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            throw e;
        }
        return isParse;
    }

    @Override
    public final void startDocument() throws SAXException {

    }

    /**
     * Clears the current element, so text between elements matches no branch in characters.
     */
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        inText = false;
        currentName = "";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void appendText(List list, String ins) {
        if (textStarted && !list.isEmpty())
            list.set(list.size() - 1, list.get(list.size() - 1) + ins);
        else
            list.add(ins);
    }

    /**
     * Routes text to the last opened element. Creator, contributor, date and identifier text goes
     * onto the entry that startElement created, found through itemIndex. The other elements append
     * a new list entry per element; later text chunks of the same element are joined onto it.
     */
    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (currentName.equalsIgnoreCase("title")) {
            if (inText) {
                String ins = new String(ch, start, length);
                if (debugEnabled)
                    Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
                // Each title start tag clears textStarted, so a second title element replaces the
                // first; titles "A" then "B" leave "B".
                book.epubPackage.metadata.title = textStarted ? book.epubPackage.metadata.title + ins : ins;
            }
        } else if (currentName.equalsIgnoreCase("creator")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            // startElement already added this creator and set itemIndex to it, so text never
            // creates a creator here.
            MarcCreator creator = (MarcCreator) book.epubPackage.metadata.creators.get(itemIndex);
            creator.value = textStarted ? creator.value + ins : ins;
        } else if (currentName.equalsIgnoreCase("subject")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            appendText(book.epubPackage.metadata.subjects, ins);
        } else if (currentName.equalsIgnoreCase("description")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            appendText(book.epubPackage.metadata.descriptions, ins);
        } else if (currentName.equalsIgnoreCase("publisher")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            appendText(book.epubPackage.metadata.publishers, ins);
        } else if (currentName.equalsIgnoreCase("contributor")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            MarcContributor contri = (MarcContributor) book.epubPackage.metadata.contributors.get(itemIndex);
            contri.value = textStarted ? contri.value + ins : ins;
        } else if (currentName.equalsIgnoreCase("date")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            // The date entry already holds the opf:event value from its start tag; only content is
            // filled here.
            MetaPair date = (MetaPair) book.epubPackage.metadata.dates.get(itemIndex);
            date.content = textStarted ? date.content + ins : ins;
        } else if (currentName.equalsIgnoreCase("type")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            appendText(book.epubPackage.metadata.types, ins);
        } else if (currentName.equalsIgnoreCase("format")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.formats, ins);
        } else if (currentName.equalsIgnoreCase("identifier")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");

            SeriesInfo series = (SeriesInfo) book.epubPackage.metadata.identifiers.get(itemIndex);
            // Identifier text goes into position of the SeriesInfo created at the start tag, whose
            // name and id hold the opf:scheme and id attributes.
            series.position = textStarted ? series.position + ins : ins;
        } else if (currentName.equalsIgnoreCase("source")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.sources, ins);
        } else if (currentName.equalsIgnoreCase("language")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.languages, ins);
        } else if (currentName.equalsIgnoreCase("relation")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.relations, ins);
        } else if (currentName.equalsIgnoreCase("coverage")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.coverages, ins);
        } else if (currentName.equalsIgnoreCase("rights")) {
            String ins = new String(ch, start, length);
            if (debugEnabled)
                Log.v("inno", logTag + ", characters: [" + currentName + "," + ins + "]");
            appendText(book.epubPackage.metadata.rights, ins);
        }
        // Later text chunks of the same element are joined onto what this one stored.
        textStarted = true;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Cleared at every start tag, recognised or not, so text of a new element never joins onto
        // the previous element's text.
        textStarted = false;
        if (localName.equalsIgnoreCase("package")) {
            // version decides which NCX handler EpubMetaReader uses; a missing attribute leaves it
            // null, which EpubMetaReader rejects once an NCX is found.
            book.epubPackage.version = atts.getValue("version");
            if (debugEnabled)
                Log.v("inno", logTag + ", startElement: [" + localName + "," + book.epubPackage.version + "]");
            book.epubPackage.uniqueId = atts.getValue("unique-identifier");
            if (debugEnabled)
                Log.v("inno", logTag + ", startElement: [" + localName + "," + book.epubPackage.uniqueId + "]");
        } else if (localName.equalsIgnoreCase("title")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("creator")) {
            inText = true;
            currentName = localName;
            // author
            MarcCreator creator = new MarcCreator();
            // Attributes are looked up by their prefixed names, and a missing one gives null;
            // label takes file-as and note takes role.
            creator.label = atts.getValue("opf:file-as");
            creator.note = atts.getValue("opf:role");
            if (debugEnabled)
                Log.v("inno", logTag + ", creator : [" + creator.label + "," + creator.note + "]");
            book.epubPackage.metadata.creators.add(creator);
            itemIndex = book.epubPackage.metadata.creators.size() - 1;
        } else if (localName.equalsIgnoreCase("subject")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("description")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("publisher")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("contributor")) {
            inText = true;
            currentName = localName;
            MarcContributor contri = new MarcContributor();
            contri.label = atts.getValue("opf:file-as");
            contri.note = atts.getValue("opf:role");
            if (debugEnabled)
                Log.v("inno", logTag + ", contributor : [" + contri.label + "," + contri.note + "]");
            book.epubPackage.metadata.contributors.add(contri);
            itemIndex = book.epubPackage.metadata.contributors.size() - 1;
        } else if (localName.equalsIgnoreCase("date")) {
            inText = true;
            currentName = localName;
            MetaPair date = new MetaPair();
            // opf:event is kept as the date's name, or null when absent.
            date.name = atts.getValue("opf:event");
            if (debugEnabled)
                Log.v("inno", logTag + ", date : [" + date.name + "]");
            book.epubPackage.metadata.dates.add(date);
            itemIndex = book.epubPackage.metadata.dates.size() - 1;
        } else if (localName.equalsIgnoreCase("type")) {
            inText = true;
            currentName = localName;

        } else if (localName.equalsIgnoreCase("format")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("identifier")) {
            inText = true;
            currentName = localName;
            SeriesInfo series = new SeriesInfo();
            series.name = atts.getValue("opf:scheme");
            series.id = atts.getValue("id");
            if (debugEnabled)
                Log.v("inno", logTag + ", identifier : [" + series.id + "," + series.name + "]");
            book.epubPackage.metadata.identifiers.add(series);
            itemIndex = book.epubPackage.metadata.identifiers.size() - 1;
        } else if (localName.equalsIgnoreCase("source")) {
            inText = true;
            currentName = localName;

        } else if (localName.equalsIgnoreCase("language")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("relation")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("coverage")) {
            inText = true;
            currentName = localName;
        } else if (localName.equalsIgnoreCase("rights")) {
            inText = true;
            currentName = localName;
        }
        else if (localName.equalsIgnoreCase("meta")) {
            // currentName is set, but characters has no meta branch, so meta text is ignored. Only
            // the name and content attributes are kept, and findCover reads them.
            inText = true;
            currentName = localName;

            MetaProperty meta = new MetaProperty();
            meta.value = atts.getValue("content");
            meta.name = atts.getValue("name");
            if (debugEnabled)
                Log.v("inno", logTag + ", meta : [" + meta.name + "," + meta.value + "]");

            book.epubPackage.metadata.metaEntries.add(meta);
        } else if (localName.equalsIgnoreCase("item")) {
            inText = true;
            currentName = localName;

            // Each manifest item keeps its attributes, null when absent; EpubMetaReader looks
            // items up by id for the cover and the NCX.
            ManifestItem2 item = new ManifestItem2();
            item.id = atts.getValue("id");
            item.href = atts.getValue("href");
            item.mediaType = atts.getValue("media-type");
            item.fallback = atts.getValue("fallback");
            item.fallbackStyle = atts.getValue("fallback-style");
            item.requiredNamespace = atts.getValue("required-namespace");
            item.requiredModules = atts.getValue("required-modules");
            if (debugEnabled)
                Log.v("inno", logTag + ", item : [" + item.id + "," + item.href + "," + item.mediaType + "," + item.fallback + "," + item.fallbackStyle + "," + item.requiredNamespace + "," + item.requiredModules + "]");

            book.epubPackage.manifest.addItem(item);
        } else if (localName.equalsIgnoreCase("spine")) {
            inText = true;
            currentName = localName;
            // An absent toc attribute stores null, replacing Spine's empty default; findNcxPath
            // treats null and blank alike.
            book.epubPackage.spine.toc = atts.getValue("toc");
            if (debugEnabled)
                Log.v("inno", logTag + ", spine : [" + book.epubPackage.spine.toc + "]");

        } else if (localName.equalsIgnoreCase("itemref")) {
            inText = true;
            currentName = localName;

            SpineItemRef item = new SpineItemRef();
            item.idRef = atts.getValue("idref");

            String ln = atts.getValue("linear");
            // Only an explicit "yes" gives true when the attribute is present. A missing attribute
            // keeps the format's default of true.
            item.linear = ln != null ? (ln.equalsIgnoreCase("yes") ? true : false) : true;
            book.epubPackage.spine.addItem(item);
            if (debugEnabled)
                Log.v("inno", logTag + ", itemref : [" + item.idRef + "," + item.linear + "]");
        } else if (localName.equalsIgnoreCase("guide")) {
            inText = true;
            currentName = localName;
            if (debugEnabled)
                Log.v("inno", logTag + ", guide : [" + localName + "]");
        } else if (localName.equalsIgnoreCase("reference")) {
            inText = true;
            currentName = localName;

            // Guide references reuse ManifestItem with type, title and href; findCover's last step
            // reads type and href.
            ManifestItem reference = new ManifestItem();
            reference.type = atts.getValue("type");
            reference.title = atts.getValue("title");
            reference.href = atts.getValue("href");
            book.epubPackage.guide.addItem(reference);
            if (debugEnabled)
                Log.v("inno", logTag + ", reference : [" + reference.type + "," + reference.title + "," + reference.href + "]");
        }
    }
}
