/*
 * Parses an EPUB 3 navigation document with SAX and fills the same NcxFile.NaviList. Only nav
 * elements whose epub:type is toc or lot are read. Inside them each li becomes an item, a nested
 * li records its enclosing li as parent, an a element's href becomes ContentSrc, and text under a
 * or span is appended to Text. Items go first into a NaviTempList, and endDocument copies them to
 * epubMeta. No field is reset between parses, so one instance should parse one file.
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
 * Reads an EPUB 3 navigation document. Each li of a toc or lot nav becomes an item, a href supplies ContentSrc, and a
 * or span text supplies Text.
 */
public class InnEpubMeta_NcxFile_Epub3_SAXHandler extends InnEpubBase_SAXHandler {
	//로깅용 태그
	private static final String TAG = "inno";

	// XML Tag
	public final static String	XML_NAV_TAG 				= "nav";
	public final static String	XML_NAV_TAG_LI 				= "li";
	public final static String	XML_NAV_TAG_A 				= "a";
	public final static String	XML_NAV_TAG_SPAN 			= "span";

	// 속성명
	public final static String	XML_NAV_ATTR_EPUB_TYPE 			= "epub:type";
	public final static String	XML_NAV_ATTR_EPUB_TYPE_TOC_VALUE		= "toc"; 
	public final static String	XML_NAV_ATTR_EPUB_TYPE_LOT_VALUE		= "lot";
	
	public final static String	XML_A_ATTR_HREF 			= "href";

	
	private static String CLASS = "InnEpubMeta_NcxFile_Epub3_SAXHandler"; 
	private static boolean D = false;
	
	/**
	 * Set by each recognised start tag and cleared by every end tag.
	 */
	private boolean bFindText	 = false;
	// nav 가 parsing 시작하면 true, 끝난면 false
	private boolean isParsingRun	 = false;
	
	/**
	 * Local name of the last recognised start tag; every end tag clears it, so text after a
	 * child's closing tag inside an a element is not appended.
	 */
	private String 	sCurrentTAG = ""; 
	private String 	sParentTAG 	= ""; 
	
	/**
	 * Items in li start order, each with its parent index.
	 */
	private InnEpubMeta_NcxFile_NaviTempList	naviTempList = new InnEpubMeta_NcxFile_NaviTempList();
	/**
	 * Number of open li elements inside the active nav.
	 */
	private int 								nNaviDepth 					= 0;
	/**
	 * Index of the innermost open li, or -1 before the first li and after a top-level li closes.
	 */
	private int 								nNaviCurrentItemIndex 		= -1;
	
	private InnEpubMeta 						epubMeta 	= null;

	
	// --------------------------------------------------------------------------------------------------
	public InnEpubMeta_NcxFile_Epub3_SAXHandler(InnEpubMeta info) {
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
		try {
			// The document is read whole into a string first.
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
					// External entities resolve to empty input, so nothing is fetched for a
					// DOCTYPE reference.
					return new InputSource(new StringReader(""));
				}
			});
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(sContent)));
		} catch (ParserConfigurationException e) {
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
			// Every failure is logged and rethrown, so true means the parse completed.
			throw e;
		}
		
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

		// Text is stored only inside a toc or lot nav. Each call appends to the current item's Text,
		// untrimmed.
		final String sValue = new String(ch, start, length);

		// Text under a goes to the current li's item, which relies on an li being open.
		if (sCurrentTAG.equalsIgnoreCase(XML_NAV_TAG_A) && bFindText && isParsingRun) {
			appendText(sValue);
		} else if (sCurrentTAG.equalsIgnoreCase(XML_NAV_TAG_SPAN) && bFindText && isParsingRun && nNaviCurrentItemIndex >= 0) {
			appendText(sValue);
		}
	}

	/**
	 * Concatenates onto the current item's Text, treating null as empty, so text split over
	 * several characters calls, or over a and span, ends up joined.
	 */
	private void appendText(String sValue) {
		InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem item = naviTempList.GetItem(nNaviCurrentItemIndex);
		item.Text = (item.Text == null) ? sValue : item.Text + sValue;
	}
	
	// --------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.welvador.common.epub.InnEpubBase_SAXHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Closing the active nav stops item collection; closing a nav while none is active changes
		// nothing.
		if (localName.equalsIgnoreCase(XML_NAV_TAG) && isParsingRun) {
			isParsingRun = false;					// 하나의 nav에 대한 parsing 완료.			
		} else if (localName.equalsIgnoreCase(XML_NAV_TAG_LI) && isParsingRun) {
			// li : 목차 항목의 끝
			if (D) Log.v(TAG, CLASS + ", " + "endElement" + ": [" + sParentTAG + "," +  localName + "]");

			// Closing an li makes its parent current. Example: li A at index 0 holds li B at index
			// 1; closing B gives index 0 and depth 1, and closing A gives -1 and depth 0.
			if (naviTempList.GetItem(nNaviCurrentItemIndex).parentItemIndex == InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem.NONE_PARENT)
				nNaviCurrentItemIndex = InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem.NONE_PARENT;
			else
				nNaviCurrentItemIndex = 	naviTempList.GetItem(nNaviCurrentItemIndex).parentItemIndex;
			nNaviDepth --;
		}
		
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

		// Items from every toc or lot nav share one list in document order. Id is never set here,
		// so NaviList's Id map keeps only the last item under their shared key.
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
		
		if (localName.equalsIgnoreCase(XML_NAV_TAG)) {
			// toc 이거나 lot일 경우는 true.
			if (XML_NAV_ATTR_EPUB_TYPE_LOT_VALUE.equalsIgnoreCase(attributes.getValue(XML_NAV_ATTR_EPUB_TYPE)) ||
				XML_NAV_ATTR_EPUB_TYPE_TOC_VALUE.equalsIgnoreCase(attributes.getValue(XML_NAV_ATTR_EPUB_TYPE)))
				isParsingRun = true;
						
			// nav 시작임을 알림
			bFindText 		= true;
			sCurrentTAG 	= localName;
		} else if (localName.equalsIgnoreCase(XML_NAV_TAG_LI) && isParsingRun) {
			// 목차 항목 (toc, lot nav 안에서만)
			bFindText 		= true;
			sCurrentTAG 	= localName;
			
			nNaviDepth ++;
			
			// Id, Class, PlayOrder and depth are not set here, so they keep NavItem's defaults.
			InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem val = new InnEpubMeta_NcxFile_NaviTempList.InnEpubMeta_NcxFile_NaviTempItem();
			
			// A first-level li has no parent, while a deeper one takes the still-open enclosing
			// li; either way the new item is appended and becomes current.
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
			
			if (D) Log.v(TAG, CLASS + ", " + localName + " : [ID:" + val.Id + ",CLASS:" + val.Class + 
							",PLAYORDER:" + val.PlayOrder +
							",nNaviDepth:" + nNaviDepth +
							",nNaviCurrentItemIndex:" + nNaviCurrentItemIndex +
							"]");
			
		} else if (localName.equalsIgnoreCase(XML_NAV_TAG_A) && isParsingRun) {
			// href 속성을 목차에 저장한다.
			bFindText 		= true;
			sCurrentTAG 	= localName;
			
			sValue = attributes.getValue(XML_A_ATTR_HREF);
			if (D) Log.v(TAG, CLASS + ", " + XML_A_ATTR_HREF + " : [" + sValue + "]");
			// href goes to the innermost open li; an a outside any li finds no item at index -1.
			naviTempList.GetItem(nNaviCurrentItemIndex).ContentSrc = sValue;
		} else if (localName.equalsIgnoreCase(XML_NAV_TAG_SPAN)) {
			// li > span > text 
			bFindText 		= true;
			// span is recognised even outside an active nav, but characters ignores its text
			// there.
			sCurrentTAG 	= localName;			
		}
	}
}
