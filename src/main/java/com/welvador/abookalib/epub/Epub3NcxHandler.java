package com.welvador.abookalib.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.abookalib.log.ExceptionLogger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * EPUB 3.0.x용 내비게이션 문서 SAX Handler.
 * epub:type이 toc 또는 lot인 <nav> 안의 텍스트만 레이블로 쓴다.
 *
 */
public final class Epub3NcxHandler extends BaseSaxHandler {
	private static String TAG = "InnEpubMeta_NcxFile_Epub3_SAXHandler";
	private static boolean debugFlag = false;

	private boolean inElement = false;
	private boolean inNav = false;
	private String currentElement = "";
	private String lastLabel = "";

	private NaviTempList navItems = new NaviTempList();
	private int navDepth = 0;
	private int currentIndex = -1;

	private EpubMeta book = null;


	public Epub3NcxHandler(EpubMeta epub) {
		book = epub;
	}
	
	public final boolean parse(Context context, InnEpub_FileAccessor innEpub_FileAccessor, String path) throws Exception {
		try {
			String s = innEpub_FileAccessor.getReadFile(context,path);
			
			// Namespace-aware, so localName is the bare element name on every SAX implementation.
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
			factory.setNamespaceAware(true);
			
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(SAXException ignored) {
				// 지원하지 않는 파서는 그대로 진행한다.
			}
			reader.setContentHandler(this);
			reader.parse(new InputSource(new StringReader(s)));

			return true;
		}catch(ParserConfigurationException pce) {
			// XML 파서 설정 에러
			ExceptionLogger.logException(pce);
			throw pce;
		}catch(SAXException se) {
			// SAX 파싱 에러
			ExceptionLogger.logException(se);
			throw se;
		}catch(IOException ioe) {
			// IO 에러
			ExceptionLogger.logException(ioe);
			throw ioe;
		}catch(Exception e) {
			// etc. exceptions
			ExceptionLogger.logException(e);
			throw e;
		}
	}


	@Override
	public final void startDocument() throws SAXException {
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();

		for(int i = 0; i < navItems.count(); i++) {
			// 수집한 임시목록에서 내비목록을 만든다.
			NavPoint2 pt = navItems.getItem(i);
			book.bookInfo.navList.addItem(pt);
		}		
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Label capture is enabled only by a nav whose epub:type is exactly toc or lot. li items
		// in other navs are not collected.
		if(localName.equalsIgnoreCase("nav")) {
			// The attribute is read by its qualified name, so it is found only when the prefix is
			// written as epub.
			String epubType = atts.getValue("epub:type");
			if(epubType != null) {
				if("lot".equalsIgnoreCase(epubType) || "toc".equalsIgnoreCase(epubType)) {
					inNav = true;
				}
			}

			inElement = true;
			currentElement = localName;

		}else if(localName.equalsIgnoreCase("li") && inNav) {
			inElement = true;
			currentElement = localName;

			// Each li adds an item and makes it current. A nested li records the enclosing item's
			// index as its parent.
			navDepth++; // li가 나타나야 1 이상으로 시작함.

			NavPoint2 item = new NavPoint2();
			// A nav has no playOrder: document order stands for it, and depth counts open li.
			item.depth = navDepth;
			item.playOrder = navItems.count() + 1;

			if(navDepth == 1) {
				item.parentIndex = -1;
				navItems.addItem(item);
				currentIndex = navItems.count() - 1;
			}else{
				item.parentIndex = currentIndex;
				navItems.addItem(item);
				currentIndex = navItems.count() - 1;
			}

			if(debugFlag) Log.v("inno", TAG + ", " + localName + " : [ID:" + item.id + ",CLASS:" + item.navClass + ",PLAYORDER:" + item.playOrder + ",nNaviDepth:" + navDepth + ",nNaviCurrentItemIndex:" + currentIndex + "]");

		}else if(localName.equalsIgnoreCase("a")) {
			inElement = true;
			currentElement = localName;

			String content = atts.getValue("href");
			if(debugFlag) Log.v("inno", TAG + ", href : [" + content + "]");
			// An a element outside an li has no current item and is skipped.
			if(currentIndex >= 0) {
				navItems.getItem(currentIndex).contentSrc = content;
			}

		}else if(localName.equalsIgnoreCase("span")) {
			inElement = true;
			currentElement = localName;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		String value = new String(ch, start, length);

		// Text from both a and span becomes the label, and each call appends to the previous value.
		if(currentElement.equalsIgnoreCase("a") && inElement && inNav && currentIndex >= 0) {
			appendLabel(value);

		}else if(currentElement.equalsIgnoreCase("span") && inElement && inNav && currentIndex >= 0) {
			appendLabel(value);
		}
	}

	private void appendLabel(String value) {
		NavPoint2 item = navItems.getItem(currentIndex);
		item.text = (item.text == null) ? value : item.text + value;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("nav") && inNav) {
			inNav = false;
		}

		if(localName.equalsIgnoreCase("li") && inNav) {
			if(debugFlag) Log.v("inno", TAG + ", endElement: [" + lastLabel + "," + localName + "]");

			if(navItems.getItem(currentIndex).parentIndex == -1) {
				currentIndex = -1;
			}else{
				currentIndex = navItems.getItem(currentIndex).parentIndex;
			}
			navDepth--;
		}
		
		inElement = false;
		currentElement = "";
	}
}
