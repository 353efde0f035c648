/*
 * Builds a book's table of contents, title and author from an EPUB 2 NCX file. parse feeds the
 * file text to a namespace-aware SAX reader with this handler attached. startElement creates a
 * NavPoint2 for each navPoint in a temporary list and links it to its parent by index, characters
 * fills labels and the document title and author, and endElement walks back up to the parent. Only
 * at endDocument are the collected items copied into book.bookInfo.navList, in the order they were
 * opened.
 */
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
 * EPUB 2.0.x용 NCX 파일 SAX Handler
 *
 */
public final class Epub2NcxHandler extends BaseSaxHandler {
	private static String TAG = "InnEpubMeta_NcxFile_Epub2_SAXHandler";
	private static boolean debugFlag = false;

	private boolean inElement = false;
	private String currentElement = "";
	/**
	 * Remembers the last docTitle, docAuthor or navLabel opened; it is not reset on close, so it
	 * decides which field gets the text inside the next text element.
	 */
	private String textTag = "";

	private NaviTempList navItems = new NaviTempList();
	private int navDepth = 0;
	/**
	 * Index in navItems of the innermost open navPoint, or -1 when none is open.
	 */
	private int currentIndex = -1;

	private EpubMeta book = null;


	public Epub2NcxHandler(EpubMeta epub) {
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
		
		// Items were added in document order, so a parent always comes before its children.
		for(int i = 0; i < navItems.count(); i++) {
			NavPoint2 pt = navItems.getItem(i);
			book.bookInfo.navList.addItem(pt);
		}		
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("meta")) {
			inElement = true;
			currentElement = localName;

		}else if(localName.equalsIgnoreCase("docTitle")) {
			inElement = true;
			currentElement = localName;
			textTag = localName;

		}else if(localName.equalsIgnoreCase("docAuthor")) {
			inElement = true;
			currentElement = localName;
			textTag = localName;

		}else if(localName.equalsIgnoreCase("text")) {
			inElement = true;
			currentElement = localName;

		}else if(localName.equalsIgnoreCase("navMap")) {
			inElement = true;
			currentElement = localName;

		}else if(localName.equalsIgnoreCase("navPoint")) {
			inElement = true;
			currentElement = localName;

			navDepth++;

			NavPoint2 item = new NavPoint2();
			item.id = atts.getValue("id");
			item.navClass = atts.getValue("class");
			item.depth = navDepth;
			// parseInt throws on a missing or non-numeric playOrder, which ends the parse with an
			// exception that parse logs and rethrows.
			item.playOrder = Integer.parseInt(atts.getValue("playOrder"));

			// Example: opening navPoint A and then a nested B gives A index 0 with parent -1 and B
			// index 1 with parent 0, leaving currentIndex at 1.
			if(navDepth == 1) {
				item.parentIndex = -1;
				navItems.addItem(item);
				currentIndex = navItems.count() - 1;
			}else{
				item.parentIndex = currentIndex;
				navItems.addItem(item);
				currentIndex = navItems.count() - 1;
			}

			if(debugFlag) Log.v("inno", TAG + ", navPoint : [ID:" + item.id + ",CLASS:" + item.navClass + ",PLAYORDER:" + item.playOrder + ",nNaviDepth:" + navDepth + ",nNaviCurrentItemIndex:" + currentIndex + "]");

		}else if(localName.equalsIgnoreCase("navLabel")) {
			inElement = true;
			currentElement = localName;
			textTag = localName;

		}else if(localName.equalsIgnoreCase("content")) {
			inElement = true;
			currentElement = localName;

			String content = atts.getValue("src");
			if(debugFlag) Log.v("inno", TAG + ", content : [" + content + "]");
			// getItem returns null when currentIndex is -1, so a content element outside any
			// navPoint is ignored.
			NavPoint2 current = navItems.getItem(currentIndex);
			if(current != null) {
				current.contentSrc = content;
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		String value = new String(ch, start, length);

		// Only text inside a text element that is still open counts; endElement clears
		// currentElement, so whitespace after the text element closes is dropped.
		if(!currentElement.equalsIgnoreCase("text") || !inElement) {
			return;
		}

		if(textTag.equalsIgnoreCase("docTitle")) { // 문서 제목
			if(debugFlag) Log.v("inno", TAG + ", characters: [" + textTag + "," + currentElement + "," + value + "]");
			// Each call replaces the title with the trimmed chunk it receives, unlike navLabel
			// text, which appends.
			book.bookInfo.title = value.trim();

		}else if(textTag.equalsIgnoreCase("docAuthor")) { // 문서 저자
			if(debugFlag) Log.v("inno", TAG + ", characters: [" + textTag + "," + currentElement + "," + value + "]");
			book.bookInfo.author = value.trim();

		}else if(textTag.equalsIgnoreCase("navLabel")) { // 목차 항목의 텍스트 레이블
			NavPoint2 current = navItems.getItem(currentIndex);
			if(current != null) {
				// The parser may deliver the label in several chunks, so each call appends.
				current.text = (current.text == null) ? value : current.text + value;
			}
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// 목차 레이블 텍스트 안에서 끝나는 경우가 아니면 navPoint를 닫는다.
		if(!(currentElement.equalsIgnoreCase("text") && inElement && textTag.equalsIgnoreCase("navLabel"))
				&& localName.equalsIgnoreCase("navPoint")) {
			if(debugFlag) Log.v("inno", TAG + ", endElement: [" + textTag + "," + localName + "]");

			// Moving to the parent keeps currentIndex on the enclosing navPoint; continuing the
			// example, closing B sets it back to 0 and closing A sets it to -1.
			if(navItems.getItem(currentIndex).parentIndex == -1) {
				currentIndex = -1;
			}else{
				currentIndex = navItems.getItem(currentIndex).parentIndex;
			}
			// navDepth drops with each closed navPoint, so the next sibling gets the same depth as
			// the one just closed.
			navDepth--;
		}
		
		inElement = false;
		currentElement = "";
	}
}
