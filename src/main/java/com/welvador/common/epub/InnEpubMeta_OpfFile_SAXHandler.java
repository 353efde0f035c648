/*
 * Parses an EPUB package (OPF) document with SAX and writes what it finds into the InnEpubMeta
 * given to the constructor: the package version and unique id, Dublin Core metadata, meta entries,
 * manifest items, the spine and guide references. Parse reads the whole file into a string through
 * the file accessor and feeds it to a namespace-aware parser, with this object as the content
 * handler. startElement matches elements by local name, stores attribute values at once, and for
 * tags whose text matters records the tag and arms text capture. characters only buffers text
 * until endElement replays the buffer through characters with bStoring set, which then dispatches
 * on the recorded tag to store it. The text state is reset after every end tag, so each element's
 * text is stored at most once.
 */
package com.welvador.common.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InnEpubMeta_OpfFile_SAXHandler extends InnEpubBase_SAXHandler
{
  private static final String TAG = "inno";
  public static final String XML_PACKAGE_TAG = "package";
  public static final String XML_PACKAGE_ATTR_VERSION = "version";
  public static final String XML_PACKAGE_ATTR_UNIQUE_ID = "unique-identifier";
  private static final String XML_METADATA_TAG = "metadata";
  private static final String XML_METADATA_TAG_TITLE = "title";
  private static final String XML_METADATA_TAG_CREATOR = "creator";
  private static final String XML_METADATA_TAG_SUBJECT = "subject";
  private static final String XML_METADATA_TAG_DESCRIPTION = "description";
  private static final String XML_METADATA_TAG_PUBLISHER = "publisher";
  private static final String XML_METADATA_TAG_CONTRIBUTOR = "contributor";
  private static final String XML_METADATA_TAG_DATE = "date";
  private static final String XML_METADATA_TAG_TYPE = "type";
  private static final String XML_METADATA_TAG_FORMAT = "format";
  private static final String XML_METADATA_TAG_IDENTIFIER = "identifier";
  private static final String XML_METADATA_TAG_SOURCE = "source";
  private static final String XML_METADATA_TAG_LANGUAGE = "language";
  private static final String XML_METADATA_TAG_RELATION = "relation";
  private static final String XML_METADATA_TAG_COVERAGE = "coverage";
  private static final String XML_METADATA_TAG_RIGHTS = "rights";
  private static final String XML_METADATA_TAG_META = "meta";
  private static final String XML_METADATA_ATTR_OPF_ROLE = "opf:role";
  private static final String XML_METADATA_ATTR_OPF_FILE_AS = "opf:file-as";
  private static final String XML_METADATA_ATTR_OPF_EVENT = "opf:event";
  private static final String XML_METADATA_ATTR_OPF_SCHEME = "opf:scheme";
  private static final String XML_METADATA_ATTR_ID = "id";
  private static final String XML_METADATA_ATTR_CONTENT = "content";
  private static final String XML_METADATA_ATTR_NAME = "name";
  private static final String XML_METADATA_ATTR_PROPERTY = "property";
  public static final String XML_MANIFEST_TAG = "manifest";
  public static final String XML_MENIFEST_TAG_ITEM = "item";
  public static final String XML_MENIFEST_ATTR_ID = "id";
  public static final String XML_MENIFEST_ATTR_HREF = "href";
  public static final String XML_MENIFEST_ATTR_TYPE = "media-type";
  public static final String XML_MENIFEST_ATTR_FALLBACK = "fallback";
  public static final String XML_MENIFEST_ATTR_FALLBACK_STYLE = "fallback-style";
  public static final String XML_MENIFEST_ATTR_REQUIRED_NAMESPACE = "required-namespace";
  public static final String XML_MENIFEST_ATTR_REQUIRED_MODULES = "required-modules";
  private static final String XML_GUIDE_TAG = "guide";
  private static final String XML_GUIDE_TAG_REFER = "reference";
  private static final String XML_GUIDE_ATTR_TYPE = "type";
  private static final String XML_GUIDE_ATTR_TITLE = "title";
  private static final String XML_GUIDE_ATTR_HREF = "href";
  private static String CLASS = "InnEpubMeta_OpfFile_SAXHandler";
  /**
   * Debug switch. When true, each stored attribute and text value is written to the verbose log;
   * it is false here, so nothing is logged.
   */
  private static boolean D = false;
  /**
   * bFindText and sCurrentTAG are set together in startElement and cleared together in endElement.
   * Text chunks are collected in sbText and stored once when the element ends.
   */
  private boolean bFindText = false;
  private String sCurrentTAG = "";
  private StringBuilder sbText = new StringBuilder();
  /**
   * True only while endElement replays the buffered text into characters. It makes characters
   * store the text instead of appending it to the buffer again.
   */
  private boolean bStoring = false;
  /**
   * Index of the item last appended to Creator, Contributor, Date or Identifier, whichever of
   * those start tags came last; all four lists share it. The text store at the matching end tag
   * relies on it, so it points into the right list only if no other of these four elements opens
   * in between.
   */
  private int nObjectIdx = 0;

  /**
   * Target of every store. Its OpfFile and the nested Metadata, Manifest, SpineData and GuideData
   * must be non-null before parsing, because each callback dereferences them directly.
   */
  private InnEpubMeta epubMeta = null;

  /**
   * Reads the file at xmlPath in full through the accessor, then parses it synchronously; the
   * callbacks fill epubMeta as a side effect. Returns true on success. On any failure the
   * exception is logged through InnExceptionLog and rethrown unchanged, so false is never
   * returned.
   */
  public boolean Parse(Context context, InnEpub_FileAccessor innEpubFileAccessor, String xmlPath)
    throws Exception
  {
    try
    {
      String xmlString = "";
      SAXParserFactory spf = null;
      SAXParser sp = null;
      XMLReader xr = null;

      xmlString = innEpubFileAccessor.getReadFile(context, xmlPath);

      spf = SAXParserFactory.newInstance();
      // localName을 쓰므로 namespace 처리 (Android 기본값과 같게)
      spf.setNamespaceAware(true);
      sp = spf.newSAXParser();

      xr = sp.getXMLReader();

      // do not resolve external entities from the book's XML
      try
      {
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        // parser does not support these features
      }

      xr.setContentHandler(this);

      // The whole document is already in memory, so the parser reads from a StringReader. By the
      // time parse returns, every callback has run.
      xr.parse(new InputSource(new StringReader(xmlString)));

      return true;
    }
    catch (ParserConfigurationException e)
    {
      // Each catch clause does the same thing: it logs the stack trace and rethrows, so callers
      // see the original exception type.
      InnExceptionLog.LogStackTrace(e);
      throw e;
    }
    catch (SAXException e)
    {
      InnExceptionLog.LogStackTrace(e);
      throw e;
    }
    catch (IOException e)
    {
      InnExceptionLog.LogStackTrace(e);
      throw e;
    }
    catch (Exception e)
    {
      InnExceptionLog.LogStackTrace(e);
      throw e;
    }
  }

  /**
   * Keeps a reference to the caller's object, so the parse writes straight into it.
   */
  public InnEpubMeta_OpfFile_SAXHandler(InnEpubMeta ePubInfo)
  {
    this.epubMeta = ePubInfo;
  }

  public void startDocument() throws SAXException
  {
  }

  /**
   * Stores the text collected for the current tag, then resets the state, so whitespace after an
   * end tag is not taken as a value.
   */
  public void endElement(String uri, String localName, String name) throws SAXException
  {
    // Only tags that armed bFindText and received text are stored. An empty element such as
    // <dc:subject/> stores nothing: Subject gets no entry, and for <dc:title/> Title keeps its
    // earlier value.
    if (bFindText && sbText.length() > 0)
    {
      char[] text = sbText.toString().toCharArray();
      // Switches characters from buffering to storing for this one call, then back again.
      bStoring = true;
      characters(text, 0, text.length);
      bStoring = false;
    }
    // Runs on every end tag, even when nothing was stored. For example, the newline and indent
    // after <spine> are buffered, then replayed when </itemref> ends, and dropped there because
    // characters has no itemref branch.
    sbText.setLength(0);
    bFindText = false;
    sCurrentTAG = "";
  }

  /**
   * Stores text for the tag opened last. A SAX parser may split one element's text across several
   * calls. The chunks are collected and stored together when the element ends.
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Buffering phase: chunks are appended only while a recognised tag is open. Any other text,
    // such as whitespace between children of <metadata>, is thrown away because bFindText is false
    // there.
    if (!bStoring)
    {
      if (bFindText)
      {
        sbText.append(ch, start, length);
      }
      return;
    }
    // Each title element overwrites Title, so with several dc:title elements the last one wins.
    // Stored text is not trimmed: <dc:title>\n  X\n</dc:title> keeps the newlines and spaces.
    if ((sCurrentTAG.equalsIgnoreCase("title")) && (bFindText))
    {
      String sValue = new String(ch, start, length);

      if (D)
      {
        Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");
      }

      epubMeta.OpfFile.Metadata.Title = sValue;
    }
    else if (sCurrentTAG.equalsIgnoreCase("creator"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        // Fills the creator that the matching start tag appended; startElement set nObjectIdx to
        // its index, e.g. 2 for the third creator.
        epubMeta.OpfFile.Metadata.Creator.get(nObjectIdx).Value = sValue;
    }
    else if (sCurrentTAG.equalsIgnoreCase("subject"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        // Each subject element adds one entry in document order, and duplicates are kept. The
        // other plain list fields below work the same way.
        epubMeta.OpfFile.Metadata.Subject.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("description"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Description.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("publisher"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Publisher.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("contributor"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Contributor.get(nObjectIdx).Value = sValue;
    }
    else if (sCurrentTAG.equalsIgnoreCase("date"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        // Only Value is set here; Event was already taken from opf:event at the start tag and is
        // null if that attribute is missing.
        epubMeta.OpfFile.Metadata.Date.get(nObjectIdx).Value = sValue;
    }
    else if (sCurrentTAG.equalsIgnoreCase("type"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Type.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("format"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Format.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("identifier"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        // Example: <dc:identifier opf:scheme="UUID" id="BookId">abc</dc:identifier> ends with
        // Scheme "UUID", Id "BookId" and Value "abc".
        epubMeta.OpfFile.Metadata.Identifier.get(nObjectIdx).Value = sValue;
    }
    else if (sCurrentTAG.equalsIgnoreCase("source"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Source.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("language"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Language.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("relation"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Relation.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("coverage"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Coverage.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("rights"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        epubMeta.OpfFile.Metadata.Rights.add(sValue);
    }
    else if (sCurrentTAG.equalsIgnoreCase("meta"))
    {
        String sValue = new String(ch, start, length);

        if(D) {Log.v("inno", CLASS + ", characters: [" +  sCurrentTAG + "," + sValue + "]");}

        // The meta start tag appended this entry; an EPUB 3 meta has no content attribute.
        InnEpubMeta_OpfFile_MetaDataItem_MetaItem meta = epubMeta.OpfFile.Metadata.mMeta.get(epubMeta.OpfFile.Metadata.mMeta.size() - 1);
        // A content attribute wins. <meta name="cover" content="img"/> keeps Value "img", while
        // <meta property="rendition:layout">pre-paginated</meta> gets Value "pre-paginated" from
        // its text.
        if (meta.Value == null) meta.Value = sValue;
    }

    // The collected text has been stored; clear the state until another recognised start tag
    // arrives.
    bFindText = false;
    sCurrentTAG = "";
  }

  /**
   * Compares the local name ignoring case and namespace, so dc:title, Title and an unprefixed
   * title all match. Elements not listed here, such as metadata or manifest, change no state.
   * attributes.getValue returns null for a missing attribute, and that null replaces the ""
   * defaults of the item fields.
   */
  public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
  {
    if (localName.equalsIgnoreCase(XML_PACKAGE_TAG))
    {
        //<package xmlns="http://www.idpf.org/2007/opf"
        //         xmlns:dc="http://purl.org/dc/elements/1.1/"
        //         version="2.0"
        //         unique-identifier="BookId">
        epubMeta.OpfFile.Version = attributes.getValue(XML_PACKAGE_ATTR_VERSION);
        if (D)
        {
            Log.v("inno", CLASS + ", startElement: [" +  localName + "," + epubMeta.OpfFile.Version + "]");
        }
        epubMeta.OpfFile.UniqueId = attributes.getValue(XML_PACKAGE_ATTR_UNIQUE_ID);
        if (D)
        {
            Log.v("inno", CLASS + ", startElement: [" +  localName + "," + epubMeta.OpfFile.UniqueId + "]");
        }
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_TITLE))
    {
        //    <dc:title>Leonardo da Vinci</dc:title>
        bFindText = true;
        sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_CREATOR))
    {
        // <dc:creator opf:role="aut" opf:file-as="...">...</dc:creator>
        bFindText = true;
        sCurrentTAG = localName;

        // Appended now, before any text arrives, so the end tag has an item to attach its text to.
        InnEpubMeta_OpfFile_MetaDataItem_CreatorItem creator = new InnEpubMeta_OpfFile_MetaDataItem_CreatorItem();

        creator.FileAS = attributes.getValue(XML_METADATA_ATTR_OPF_FILE_AS);

        creator.ROLE = attributes.getValue(XML_METADATA_ATTR_OPF_ROLE);

        if (D)
        {
            Log.v("inno", CLASS + ", " +  XML_METADATA_TAG_CREATOR + " : [" + creator.FileAS + "," + creator.ROLE + "]");
        }

        epubMeta.OpfFile.Metadata.Creator.add(creator);

        // Records where this creator sits, for the text store in endElement; the first creator
        // gives 0.
        nObjectIdx = epubMeta.OpfFile.Metadata.Creator.size() - 1;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_SUBJECT))
    {
      //    <dc:subject>Peinture ... histoire</dc:subject>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_DESCRIPTION))
    {
      //    <dc:description>Leonardo da Vinci voudrait qu'il ne fut pas d'ouvrages...</dc:description>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_PUBLISHER))
    {
      //    <dc:publisher>Gallimard Jeunesse</dc:publisher>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_CONTRIBUTOR))
    {
        //    <dc:contributor opf:role="ill" opf:file-as="...">...</dc:contributor>
        bFindText = true;
        sCurrentTAG = localName;

        InnEpubMeta_OpfFile_MetaDataItem_ContributorItem contributor = new InnEpubMeta_OpfFile_MetaDataItem_ContributorItem();

        contributor.FileAS = attributes.getValue(XML_METADATA_ATTR_OPF_FILE_AS);

        contributor.ROLE = attributes.getValue(XML_METADATA_ATTR_OPF_ROLE);

        if (D)
        {
            Log.v("inno", CLASS + ", " +  XML_METADATA_TAG_CONTRIBUTOR + " : [" + contributor.FileAS + "," + contributor.ROLE + "]");
        }

        epubMeta.OpfFile.Metadata.Contributor.add(contributor);

        // Same scheme as for creator, but the index points into the Contributor list.
        nObjectIdx = epubMeta.OpfFile.Metadata.Contributor.size() - 1;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_DATE))
    {
        //    <dc:date opf:event="creation">1500</dc:date>
        bFindText = true;
        sCurrentTAG = localName;

        InnEpubMeta_OpfFile_MetaDataItem_DateItem date = new InnEpubMeta_OpfFile_MetaDataItem_DateItem();
        date.Event = attributes.getValue(XML_METADATA_ATTR_OPF_EVENT);

        if (D)
        {
            Log.v("inno", CLASS + ", " +  XML_METADATA_TAG_DATE + " : [" + date.Event + "]");
        }

        epubMeta.OpfFile.Metadata.Date.add(date);

        // From here on, nObjectIdx indexes Date until another creator, contributor, date or
        // identifier opens.
        nObjectIdx = epubMeta.OpfFile.Metadata.Date.size() - 1;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_TYPE))
    {
      //    <dc:type>Border</dc:type>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_FORMAT))
    {
      //    <dc:format>Fixed Layout</dc:format>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_IDENTIFIER))
    {
      //    <dc:identifier opf:scheme="UUID" id="BookId">0475b6f6-010e-4ab1-9368-6841a35d1404</dc:identifier>
      bFindText = true;
      sCurrentTAG = localName;

      InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem identifier = new InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem();

      identifier.Scheme = attributes.getValue(XML_METADATA_ATTR_OPF_SCHEME);

      identifier.Id = attributes.getValue(XML_METADATA_ATTR_ID);

      if (D)
      {
          Log.v("inno", CLASS + ", " +  XML_METADATA_TAG_IDENTIFIER + " : [" + identifier.Id + "," + identifier.Scheme + "]");
      }

      epubMeta.OpfFile.Metadata.Identifier.add(identifier);

      nObjectIdx = epubMeta.OpfFile.Metadata.Identifier.size() - 1;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_SOURCE))
    {
      //    <dc:source>Albin Michel</dc:source>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_LANGUAGE))
    {
      //    <dc:language>ita</dc:language>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_RELATION))
    {
      //    <dc:relation>Relation</dc:relation>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_COVERAGE))
    {
      //    <dc:coverage>Europe</dc:coverage>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_RIGHTS))
    {
      //    <dc:rights>Rights</dc:rights>
      bFindText = true;
      sCurrentTAG = localName;
    }
    else if (localName.equalsIgnoreCase(XML_METADATA_TAG_META))
    {
      //    <meta name="Sigil version" content="0.2.4"/>
      //    <meta property="rendition:layout">pre-paginated</meta>
      bFindText = true;
      // characters keeps the text of a meta that has no content attribute (the EPUB 3 form). It
      // has no branch for item, spine, itemref, guide or reference.
      sCurrentTAG = localName;

      InnEpubMeta_OpfFile_MetaDataItem_MetaItem meta = new InnEpubMeta_OpfFile_MetaDataItem_MetaItem();

      // Stays null when there is no content attribute; characters then fills Value from the
      // element text, if there is any.
      meta.Value = attributes.getValue(XML_METADATA_ATTR_CONTENT);

      meta.Name = attributes.getValue(XML_METADATA_ATTR_NAME);
      // EPUB 3 meta uses property instead of name. Name ends up null when both are missing.
      if (meta.Name == null)
      {
        meta.Name = attributes.getValue(XML_METADATA_ATTR_PROPERTY);
      }

      if (D)
      {
          Log.v("inno", CLASS + ", " +  XML_METADATA_TAG_META + " : [" + meta.Name + "," + meta.Value + "]");
      }

      // characters finds this entry as the last one in mMeta, so it must be added before the
      // element's text is stored.
      epubMeta.OpfFile.Metadata.mMeta.add(meta);
    }
    else if (localName.equalsIgnoreCase(XML_MENIFEST_TAG_ITEM))
    {
      //    <item id="title.xhtml"
      //          href="Text/title.xhtml"
      //          media-type="application/xhtml+xml" />
      bFindText = true;
      sCurrentTAG = localName;

      // Every manifest attribute is read as given and stays null when missing; for example, an
      // item without fallback has Fallback null.
      InnEpubMeta_OpfFile_ManifestItem mItem = new InnEpubMeta_OpfFile_ManifestItem();

      mItem.Id = attributes.getValue(XML_MENIFEST_ATTR_ID);

      mItem.Href = attributes.getValue(XML_MENIFEST_ATTR_HREF);

      mItem.Media_Type = attributes.getValue(XML_MENIFEST_ATTR_TYPE);

      mItem.Fallback = attributes.getValue(XML_MENIFEST_ATTR_FALLBACK);

      mItem.FallbackStyle = attributes.getValue(XML_MENIFEST_ATTR_FALLBACK_STYLE);

      mItem.RequiredNamspace = attributes.getValue(XML_MENIFEST_ATTR_REQUIRED_NAMESPACE);

      mItem.RequiredModules = attributes.getValue(XML_MENIFEST_ATTR_REQUIRED_MODULES);

      mItem.Properties = attributes.getValue("properties");

      if (D)
      {
          Log.v("inno",
                      CLASS + ", " +  XML_MENIFEST_TAG_ITEM + " : [" + mItem.Id + "," + mItem.Href + "," +
                                                                              mItem.Media_Type + "," +
                                                                              mItem.Fallback + "," +
                                                                              mItem.FallbackStyle + "," +
                                                                              mItem.RequiredNamspace + "," +
                                                                              mItem.RequiredModules + "]");
      }

      epubMeta.OpfFile.Manifest.SetItem(mItem);
    }
    else if (localName.equalsIgnoreCase("spine"))
    {
      //    <spine toc="ncx">
      bFindText = true;
      sCurrentTAG = localName;

      // Toc is the spine's toc attribute, or null when it is absent.
      epubMeta.OpfFile.SpineData.Toc = attributes.getValue("toc");

      if (D)
      {
          Log.v("inno", CLASS + ", " +  "spine" + " : [" + epubMeta.OpfFile.SpineData.Toc + "]");
      }
    }
    else if (localName.equalsIgnoreCase("itemref"))
    {
      //        <itemref idref="cover.xhtml" linear="no"/>
      bFindText = true;
      sCurrentTAG = localName;

      InnEpubMeta_OpfFile_SpineItem sItem = new InnEpubMeta_OpfFile_SpineItem();

      sItem.idHref = attributes.getValue("idref");
      String sLinear = attributes.getValue("linear");

      boolean bFalse = false;

      if (sLinear != null)
      {
        // Linear is true only for linear="yes" in any letter case. "no", any other value or a
        // missing attribute gives false.
        bFalse = sLinear.equalsIgnoreCase("yes") ? true : false;
      }

      sItem.Linear = bFalse;

      // Added at the start tag from attributes alone; an itemref's text is never stored.
      epubMeta.OpfFile.SpineData.SetItem(sItem);

      if (D)
      {
          Log.v("inno", CLASS + ", " +  "itemref" + " : [" + sItem.idHref + "," + sItem.Linear + "]");
      }
    }
    else if (localName.equalsIgnoreCase(XML_GUIDE_TAG))
    {
        //  <guide>
        bFindText = true;
        sCurrentTAG = localName;
        if(D)Log.v("inno", CLASS + ", " +  XML_GUIDE_TAG + " : [" + localName + "]");
    }
    else if (localName.equalsIgnoreCase(XML_GUIDE_TAG_REFER))
    {
        //      <reference type="cover" title="Table of Contents" href="toc.xhtml"/>
        //      <reference type="toc" title="Table of Contents" href="toc.xhtml"/>
        bFindText = true;
        sCurrentTAG = localName;

        InnEpubMeta_OpfFile_GuideItem gItem = new InnEpubMeta_OpfFile_GuideItem();

        // A guide reference is built from its attributes only; any text inside reference is
        // buffered and then dropped.
        gItem.Type = attributes.getValue(XML_GUIDE_ATTR_TYPE);
        gItem.Title = attributes.getValue(XML_GUIDE_ATTR_TITLE);
        gItem.Href = attributes.getValue(XML_GUIDE_ATTR_HREF);

        epubMeta.OpfFile.GuideData.SetItem(gItem);

        if (D)
        {
            Log.v("inno", CLASS + ", " +  XML_GUIDE_TAG_REFER + " : [" + gItem.Type + "," + gItem.Title + "," + gItem.Href + "]");
        }
    }
  }
}
