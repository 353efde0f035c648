/*
 * Parses an EPUB 2 NCX file with SAX, filling docTitle and docAuthor on the given InnEpubMeta and
 * building its navigation list. startElement and endElement track the current tag, the last parent
 * tag, and the index and depth of the open navPoint. characters uses those fields to decide where
 * text goes. Nested navPoints are first collected in a NaviTempList that records each item's
 * parent index, and endDocument copies them in document order into NcxFile.NaviList. No field is
 * reset in Parse or startDocument, so one instance should parse one file.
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * epub 2 ncx 파일 parsing 클래스
 */
public class InnEpubMeta_NcxFile_Epub2_SAXHandler extends InnEpubBase_SAXHandler {
	//로깅용 태그
	private static final String TAG = "inno";

	// XML Tag
	public final static String	XML_NCX_TAG 				= "ncx";
	public final static String	XML_NCX_TAG_HEAD 			= "head";
	public final static String	XML_NCX_TAG_META 			= "meta";
	public final static String	XML_NCX_TAG_DOC_TITLE 		= "docTitle";
	public final static String	XML_NCX_TAG_DOC_AUTHOR	 	= "docAuthor";
	public final static String	XML_NCX_TAG_NAVMAP 			= "navMap";

	public final static String	XML_NAVPOINT_TAG 			= "navPoint";
	public final static String	XML_NAVPOINT_TAG_NAVLABEL 	= "navLabel";
	public final static String	XML_COMMON_TAG_TEXT 		= "text";
	public final static String	XML_CONTENT_TAG 			= "content";

	// 속성명
	public final static String	XML_NAVPOINT_ATTR_ID 			= "id";
	public final static String	XML_NAVPOINT_ATTR_CLASS 		= "class";
	public final static String	XML_NAVPOINT_ATTR_PLAY_ORDER 	= "playOrder";
	public final static String	XML_CONTENT_ATTR_SRC 			= "src";

	
	private static String CLASS = "InnEpubMeta_NcxFile_Epub2_SAXHandler"; 
	private static boolean D = false;
	
	/**
	 * Set true by every recognised start tag and cleared by every end tag, so text is stored only
	 * between a text start tag and the next closing tag.
	 */
	private boolean bFindText	 = false;
	/**
	 * Local name of the last recognised start tag; every end tag clears it.
	 */
	private String 	sCurrentTAG = ""; 
	/**
	 * Set only by docTitle, docAuthor and navLabel and never cleared, so it names the most recent
	 * of these and decides whether text becomes the title, the author or an item label.
	 */
	private String 	sParentTAG 	= ""; 
	/**
	 * Text of the current text element, collected over all characters calls.
	 */
	private StringBuilder	sbText 		= new StringBuilder();
	
	/**
	 * Holds the navPoints in start-tag order, each with the index of its parent; endDocument
	 * copies them to NaviList.
	 */
	private InnEpubMeta_NcxFile_NaviTempList	naviTempList = new InnEpubMeta_NcxFile_NaviTempList();
	/**
	 * Number of open navPoint elements, so a top-level item sees 1.
	 */
	private int 								nNaviDepth 					= 0;
	/**
	 * Index in naviTempList of the innermost open navPoint, or -1 when none is open.
	 */
	private int 								nNaviCurrentItemIndex 		= -1;

	private InnEpubMeta 						epubMeta 	= null;

	
	// --------------------------------------------------------------------------------------------------
	public InnEpubMeta_NcxFile_Epub2_SAXHandler(InnEpubMeta info) {
		epubMeta = info;
	}
	
	// --------------------------------------------------------------------------------------------------
	/**
	 * 
	 * @param context
	 * @param fileAccessor
	 * @param sFullFilenamePathInXML
	 * @throws Exception
	 */
	public boolean Parse(Context context, InnEpub_FileAccessor fileAccessor, String sFullFilenamePathInXML) throws Exception {
		// for epub 2
		try {
			// The whole file is read into a string before parsing starts.
			String sContent = fileAccessor.getReadFile(context, sFullFilenamePathInXML);
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// localName을 쓰므로 namespace 처리 (Android 기본값과 같게)
			spf.setNamespaceAware(true);
			SAXParser sp;

			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// 외부 엔티티(DTD 등)는 읽지 않는다.
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so nothing is fetched for a
					// DOCTYPE reference.
					return new InputSource(new StringReader(""));
				}
			});
			// This handler receives the events, so results collect in its fields and then in
			// epubMeta.
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(sContent)));
		} catch (ParserConfigurationException e) {
			// Each catch logs the stack trace and rethrows, so a caller never gets false back.
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} catch (SAXException e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}		
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
		// Reached only when the parse finished without an exception.
		return true;
	}
	
	// --------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.welvador.common.epub.InnEpubBase_SAXHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// SAX may split one text node over several calls, so the pieces are joined before storing.
		sbText.append(ch, start, length);
		// The builder holds everything since the last text start tag, so each call stores the full
		// text so far, and the last call leaves the whole node.
		final String sValue = sbText.toString();

		if (sCurrentTAG.equalsIgnoreCase(XML_COMMON_TAG_TEXT) && bFindText) {
			// <docTitle>, <docAuthor> 태그에 text 일때
			if (sParentTAG.equalsIgnoreCase(XML_NCX_TAG_DOC_TITLE)) {
				if(D) Log.v(TAG, CLASS + ", " + "characters" + ": [" + sParentTAG +"," + sCurrentTAG + "," + sValue + "]");
				// Title and author are trimmed, while navLabel text is stored as read.
				epubMeta.NcxFile.docTitle = sValue.trim();
			} else if (sParentTAG.equalsIgnoreCase(XML_NCX_TAG_DOC_AUTHOR)) {
				if(D) Log.v(TAG, CLASS + ", " + "characters" + ": [" + sParentTAG +"," + sCurrentTAG + "," + sValue + "]");
				epubMeta.NcxFile.docAuthor = sValue.trim();
			} 
			// <navMap> 태그에 text 일때
			else if (sParentTAG.equalsIgnoreCase(XML_NAVPOINT_TAG_NAVLABEL)) {
				// Overwrites rather than appends, since sValue already holds the joined pieces; an
				// open navPoint is needed, as GetItem(-1) returns null.
				naviTempList.GetItem(nNaviCurrentItemIndex).Text = sValue;
			}
		}
	}
	
	// --------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.welvador.common.epub.InnEpubBase_SAXHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// text일때는 endElement가 호출되는데 text 값을 빼야함.
		if (sCurrentTAG.equalsIgnoreCase(XML_COMMON_TAG_TEXT) && bFindText &&
			sParentTAG.equalsIgnoreCase(XML_NAVPOINT_TAG_NAVLABEL)) {
		}
		else if (localName.equalsIgnoreCase(XML_NAVPOINT_TAG)) {
			// navPoint : 태그는  끝을 알 수 있음.
			if (D) Log.v(TAG, CLASS + ", " + "endElement" + ": [" + sParentTAG + "," +  localName + "]");

			// Closing a navPoint makes its parent current. Example: A at index 0 holds B at index
			// 1; closing B gives index 0 and depth 1, and closing A gives -1 and depth 0.
			if (naviTempList.GetItem(nNaviCurrentItemIndex).parentItemIndex == InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem.NONE_PARENT)
				nNaviCurrentItemIndex = InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem.NONE_PARENT;
			else
				nNaviCurrentItemIndex = 	naviTempList.GetItem(nNaviCurrentItemIndex).parentItemIndex;
			nNaviDepth --;
		}
		
		// Cleared on every end tag, so text after a closing tag, such as whitespace between
		// elements, is not stored.
		this.bFindText = false;
		this.sCurrentTAG = "";
	}
	
	// --------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.welvador.common.epub.InnEpubBase_SAXHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// Temp items are NavItem subclasses, so each is added as is, in start-tag order with
		// parents before their children.
		for(int i=0;i<naviTempList.GetCount(); i++ ) {
			// 임시 리스트에 있는 목차를 실제 destination에 set한다.
			InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem 	tempItem	= naviTempList.GetItem(i);
			InnEpubMeta_NcxFile_NavItem 										item = (InnEpubMeta_NcxFile_NavItem) tempItem;
			epubMeta.NcxFile.NaviList.SetItem(item);
		}
	}
	
	// --------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.welvador.common.epub.InnEpubBase_SAXHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		String sValue = "";
		
		// navMap and meta only set the tag fields; nothing is stored from them.
		if (localName.equalsIgnoreCase(XML_NCX_TAG_NAVMAP)) {
			// 목차 시작임을 알림
			bFindText 		= true;
			sCurrentTAG 	= localName;
		} else if (localName.equalsIgnoreCase(XML_NCX_TAG_META)) {
			// 메타 정보 시작임을 알림
			bFindText 		= true;
			sCurrentTAG 	= localName;
		} else if (localName.equalsIgnoreCase(XML_NCX_TAG_DOC_TITLE)
				|| localName.equalsIgnoreCase(XML_NCX_TAG_DOC_AUTHOR)) {
			// title, author
			bFindText 		= true;
			sCurrentTAG 	= localName;
			// Setting the parent tag here routes the following text child to the title or the
			// author.
			sParentTAG 		= localName;
		} else if (localName.equalsIgnoreCase(XML_COMMON_TAG_TEXT)) {
			bFindText 		= true;
			sCurrentTAG 	= localName;
			// Starting a new text element discards text collected from earlier ones.
			sbText.setLength(0);
		} else if (localName.equalsIgnoreCase(XML_NAVPOINT_TAG_NAVLABEL)) {
			// nav
			bFindText 		= true;
			sCurrentTAG 	= localName;
			// Setting the parent tag here makes the following text child the current navPoint's
			// Text.
			sParentTAG 		= localName;
		} else if (localName.equalsIgnoreCase(XML_NAVPOINT_TAG)) {
			// 목차 항목
			bFindText 		= true;
			sCurrentTAG 	= localName;
			
			// Depth rises before the item is built, so a top-level navPoint gets depth 1.
			nNaviDepth ++;
			
			InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem val = new InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem();
			
			sValue = attributes.getValue(XML_NAVPOINT_ATTR_ID);
			val.Id = sValue;
		
			sValue = attributes.getValue(XML_NAVPOINT_ATTR_CLASS);
			val.Class = sValue;
			
			val.depth = nNaviDepth;
			
			sValue = attributes.getValue(XML_NAVPOINT_ATTR_PLAY_ORDER);
			// A missing or non-numeric playOrder makes parseInt throw NumberFormatException, which
			// ends the parse.
			val.PlayOrder = Integer.parseInt(sValue);
			
			// A top-level item gets no parent, while a nested one takes the still-open enclosing
			// navPoint as parent; either way it is appended and becomes the current item.
			if (nNaviDepth == 1) {
				// 부모가 없으면
				val.parentItemIndex = InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem.NONE_PARENT;
				
				naviTempList.SetItem(val);
				
				nNaviCurrentItemIndex 			= naviTempList.GetCount() - 1;		// 현재 인덱스
			}
			else {
				val.parentItemIndex = nNaviCurrentItemIndex;
				
				naviTempList.SetItem(val);		
				
				nNaviCurrentItemIndex 			= naviTempList.GetCount() - 1;		// 현재 인덱스
			}
			
			if (D) Log.v(TAG, CLASS + ", " + XML_NAVPOINT_TAG + " : [ID:" + val.Id + ",CLASS:" + val.Class + 
							",PLAYORDER:" + val.PlayOrder +
							",nNaviDepth:" + nNaviDepth +
							",nNaviCurrentItemIndex:" + nNaviCurrentItemIndex +
							"]");
			
		} else if (localName.equalsIgnoreCase(XML_CONTENT_TAG)) {
			// src 속성을 목차에 저장한다.
			bFindText 		= true;
			sCurrentTAG 	= localName;
			
			sValue = attributes.getValue(XML_CONTENT_ATTR_SRC);
			if (D) Log.v(TAG, CLASS + ", " + XML_CONTENT_TAG + " : [" + sValue + "]");
			// src goes to the innermost open navPoint; a content tag outside any navPoint finds no
			// item at index -1.
			naviTempList.GetItem(nNaviCurrentItemIndex).ContentSrc = sValue;
		}
	}

}
