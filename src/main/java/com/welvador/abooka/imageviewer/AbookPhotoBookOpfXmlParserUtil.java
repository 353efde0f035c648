/*
 * Parses an OPF package document held in a byte array into an OPF_INFO. A DOM parser, with
 * external entities and external DTD loading turned off, builds the tree. Fixed metadata fields
 * are then read through the tag- and attribute-matching helpers, and manifest items are mapped by
 * lower-cased id. Spine itemrefs are kept in document order and joined against that map, so
 * arrMANIFEST_ITEM lists manifest entries in reading order, and the cover id is replaced by its
 * href. The helpers print and swallow their own exceptions and return "", while getData prints and
 * rethrows parse failures.
 */
package com.welvador.abooka.imageviewer;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  AbookPhotoBookOpfXmlParserUtil {
	
	/**
	 * Fills the passed rtn in place and returns it. arrMANIFEST_ITEM is appended to and never
	 * cleared, so a reused OPF_INFO keeps its earlier entries. Example: manifest <item id="P1"
	 * href="p1.jpg"/> and spine <itemref idref="p1"/> both lower-case to "p1", so p1.jpg is added.
	 */
	public static OPF_INFO getData(Context context, byte[] opfXmlData,OPF_INFO rtn)throws Exception{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		// getElementsByTagName still matches qualified names, so "dc:title" finds only elements
		// written with that exact prefix.
		factory.setNamespaceAware(true);
		// Each setFeature can throw ParserConfigurationException on a parser that lacks the
		// feature; the catch lets parsing go on with that parser's defaults.
		try{
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		}catch (ParserConfigurationException ignored){
			// the platform parser does not support these features
		}

		Element el;
		int i;

		// Together the spine map and the list give both lookup and document order: the list keeps
		// every occurrence, and the map keeps one entry per id.
		HashMap<String, OPF_INFO.MANIFEST_ITEM> hash_MANIFEST_ITEM = new HashMap<String, OPF_INFO.MANIFEST_ITEM>();
		HashMap<String, OPF_INFO.SPIN_ITEMREF> hash_SPIN_ITEMREF = new HashMap<String, OPF_INFO.SPIN_ITEMREF>();
		ArrayList<String> listSeq_SPIN_ITEMREF = new ArrayList<String>();
		
		try{
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(opfXmlData));
			
			// Is null when there is no metadata element. Each helper then hits a
			// NullPointerException internally, catches it and returns "", so every METADATA field
			// becomes "".
			Element metadata = getSingleElement(document,"metadata");
			rtn.METADATA.TITLE = getSingleNodeValue(metadata,"dc:title");
			rtn.METADATA.PUBLISHER = getSingleNodeValue(metadata,"dc:publisher");
			rtn.METADATA.LANGUAGE = getSingleNodeValue(metadata,"dc:language");
			// Only a dc:creator whose opf:role is exactly "aut" is taken; without one, CREATOR
			// stays "".
			rtn.METADATA.CREATOR = getSingleNodeValue(metadata,"dc:creator",new KeyValuePair("opf:role","aut"));
			rtn.METADATA.PUBLICATION_DATE = getSingleNodeValue(metadata,"dc:date",new KeyValuePair("opf:event","publication"));
			// BOOK_ID and ISBN both come from dc:identifier elements and are told apart only by
			// their id attribute value.
			rtn.METADATA.BOOK_ID = getSingleNodeValue(metadata,"dc:identifier",new KeyValuePair("id","bookid"));
			rtn.METADATA.ISBN = getSingleNodeValue(metadata,"dc:identifier",new KeyValuePair("id","isbn"));
			// At this point COVER holds the content attribute of <meta name="cover">, which is a
			// manifest id; it is turned into an href further down.
			rtn.METADATA.COVER = getSingleNodePropertyValue(metadata,"meta",new KeyValuePair("name","cover"),"content");
			rtn.METADATA.CONTENT_TYPE = getSingleNodePropertyValue(metadata,"meta",new KeyValuePair("name","contenttype"),"content");
			rtn.METADATA.CONTENT_DIRECTION = getSingleNodePropertyValue(metadata,"meta",new KeyValuePair("name","contentdirection"),"content");
			
			Boolean isPageOptimize = false;

			
			NodeList nl;
			OPF_INFO.MANIFEST_ITEM item;
			
			//item parse
			nl=document.getElementsByTagName("item");
			// The tag is searched across the whole document, so any element named item is taken,
			// not only those under manifest.
			for(i=0;i<nl.getLength();i++){
				el=(Element) nl.item(i);
				item = new OPF_INFO.MANIFEST_ITEM();
				// getLowerCase maps null to "" and lower-cases everything else, so spine
				// references match ids regardless of case.
				item.ID= getLowerCase(el.getAttribute("id"));
				item.HREF = el.getAttribute("href");
				item.MEDIA_TYPE = el.getAttribute("media-type");
				item.TITLE = getSingleNodeValue(el,"title");
				item.DESC = getSingleNodeValue(el,"desc");

				// Items without an id cannot be referenced from the spine, so they are dropped. A
				// repeated id replaces the earlier item.
				if(!item.ID.equals("")){
					hash_MANIFEST_ITEM.put(item.ID,item);
				}
			}

			//Spine Item parse
			nl=document.getElementsByTagName("itemref");

			OPF_INFO.SPIN_ITEMREF itemref;
			for(i=0;i<nl.getLength();i++){
				el=(Element) nl.item(i);
				itemref = new OPF_INFO.SPIN_ITEMREF();
				
				itemref.IDREF = getLowerCase(el.getAttribute("idref"));

				// A repeated idref overwrites the map entry but is added to the list again, so the
				// same manifest item lands in arrMANIFEST_ITEM once per occurrence.
				if(!itemref.IDREF.equals("")){
					hash_SPIN_ITEMREF.put(itemref.IDREF,itemref);
					listSeq_SPIN_ITEMREF.add(itemref.IDREF);
				}
			}
			
			//cover id -> href
			item = hash_MANIFEST_ITEM.get(rtn.METADATA.COVER.toLowerCase());
			// The cover id is lower-cased to match the map keys. Example: content="Cover" finds
			// key "cover", and COVER becomes that item's href. Otherwise COVER keeps the
			// lower-cased id, which is "" when there is no cover meta, because empty ids were
			// never stored.
			if(item!=null){
				rtn.METADATA.COVER = item.HREF;
			}else{
				rtn.METADATA.COVER = rtn.METADATA.COVER.toLowerCase();
			}

			// Walks the spine in document order and skips idrefs that have no matching manifest
			// item.
			for(i=0;i<listSeq_SPIN_ITEMREF.size();i++){
				String id = hash_SPIN_ITEMREF.get(listSeq_SPIN_ITEMREF.get(i)).IDREF;
				OPF_INFO.MANIFEST_ITEM item1 = hash_MANIFEST_ITEM.get(id);
				if(item1!=null)rtn.arrMANIFEST_ITEM.add(item1);
			}

		}catch (Exception ex){
			// Rethrowing lets callers see parse errors, but rtn may already hold partly filled
			// metadata.
			ex.printStackTrace();
			throw ex;
		}finally{
			// Runs on both success and failure.
			hash_SPIN_ITEMREF.clear();
			hash_MANIFEST_ITEM.clear();
		}

		return rtn;
	}
	

	private static String getLowerCase(String m)
	{
		if(m==null)
			return "";
		else
			return m.toLowerCase();
		
	}

	
    /********************************************************************************************************************
	 * @param document
	 * @return
	 * @Description : single node값만을 추출
	 */
	private static String getSingleNodeValue(Document document,String tagName){
		NodeList nl ;
		Node n ;
		Element el ;
		String s;
		
		try
		{
			// Part 1. get node name
			nl = document.getElementsByTagName(tagName);
			// Reads only the first element with that tag name anywhere in the document; no match
			// gives "".
			if(nl.getLength()==0) return "";

			// Part 2. Element여부 작사 후 node value 반환
			n = nl.item(0); // 첫번째 node만 파싱한다.
			if(n.getNodeType()==Node.ELEMENT_NODE){
				el=(Element)nl.item(0);
				s = getSingleElementValue(el);
				return s;
			}else{
				return "";
			}
		}
    	catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
	}
	

	
    /********************************************************************************************************************
	 * @param document
	 * @return
	 * @Description : single node값만을 추출
	 */
	private static String getSingleNodeValue(Element document,String tagName){
		NodeList nl ;
		Node n ;
		Element el ;
		String s;
		
		try
		{
			// Part 1. get node name
			nl = document.getElementsByTagName(tagName);
			// getElementsByTagName on an element searches all its descendants in document order,
			// not just its direct children. Manifest item title and desc are read this way.
			if(nl.getLength()==0) return "";

			// Part 2. Element여부 작사 후 node value 반환
			n = nl.item(0); // 첫번째 node만 파싱한다.
			if(n.getNodeType()==Node.ELEMENT_NODE){
				el=(Element)nl.item(0);
				s = getSingleElementValue(el);
				return s;
			}else{
				return "";
			}
		}
    	catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
	}


	/********************************************************************************************************************
	 * @param el
	 * @Description : single node값만을 추출
	 */
	private static String getSingleElementValue(Element el){
		  
		// Concatenates the data of each direct child that is CharacterData (text, CDATA sections
		// and, under DOM, comments) and skips child elements. Example:
		// <dc:title>A<![CDATA[B]]></dc:title> gives "AB".
		if(el!=null){
			NodeList list = el.getChildNodes();
			StringBuffer value = new StringBuffer();
	        for(int i=0;i<list.getLength();i++){
	            Node n = list.item(i);
	            if(n instanceof CharacterData){
	                CharacterData cd = (CharacterData)n;
	                value.append(cd.getData());
	            }
	        }
	        if(value.length()>0){
		        return value.toString();
	        }
	        else
	        {
		        // With no character data, falls back to the first child's node value. That value
		        // is null for an element child, so the result can be null. An element with no
		        // children gives "".
		        Node n = el.getFirstChild();
		        return n==null ? "" : n.getNodeValue() ;
	        }
		}else{
			return "";
		}

	}
	
    /*****************************************************************************************************************************
	 * @param document
	 * @param tagName
	 * @param targetPropertyName
	 * @param searchPropeties
	 * @return
	 * @Description : 특정 attribute를 가져오기 위해 속성 검색이 필요할 때
	 */
    private static String getSingleNodePropertyValue(Element document,String tagName,ArrayList<KeyValuePair> searchPropeties, String targetPropertyName)
    {   	 
		NodeList nl ;
		Node n;
		Element el ;
		String value;
    	try
    	{
    	    
	    // Part 1. get node name
		nl = document.getElementsByTagName(tagName);
		if(nl.getLength()==0) return "";
		
		String s="";
		// An element matches only if every listed attribute equals its expected value. An empty
		// list matches the first element with the tag.
		for(int i=0;i<nl.getLength();i++)
		{
			n=nl.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				el=(Element)nl.item(i);
				Boolean isFind = true;
				for(int j=0;j<searchPropeties.size();j++)
				{
					// getAttribute returns "" for a missing attribute, so an expected value of ""
					// also matches elements that lack that attribute.
					value = el.getAttribute(searchPropeties.get(j).key);
					if(!searchPropeties.get(j).value.equals(value))
					{
						isFind = false;
						break;
					}
				}
				if(isFind)
				{
					// Returns the target attribute of the first matching element, or "" if that
					// attribute is absent.
					s = el.getAttribute(targetPropertyName);
					return s==null ? "": s;
				}

			}
		}
		
		return "";

	    }
    	catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
    }
	
    /*****************************************************************************************************************************
	 * @param document
	 * @param tagName
	 * @param targetPropertyName
	 * @param searchSingleProperty
	 * @return
	 * @Description : 특정 attribute를 가져오기 위해 속성 검색이 필요할 때
	 */
    private static String getSingleNodePropertyValue(Element document,String tagName, KeyValuePair searchSingleProperty, String targetPropertyName)
    {
		NodeList nl ;
		Node n;
		Element el ;
		String value;
    	try
    	{

    	    // Part 1. get node name
		nl = document.getElementsByTagName(tagName);
		if(nl.getLength()==0) return "";
		
		String s="";
		for(int i=0;i<nl.getLength();i++)
		{
			n=nl.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				el=(Element)nl.item(i);
				// A null searchSingleProperty takes the first element with the tag; otherwise
				// elements that don't match are skipped. Example: <meta name="cover"
				// content="c1"/> searched with ("name","cover") and target "content" returns "c1".
				if(searchSingleProperty != null)
				{
					value = el.getAttribute(searchSingleProperty.key);
					if(!searchSingleProperty.value.equals(value))
						continue;
				}

				s = el.getAttribute(targetPropertyName);
				return s==null ? "": s;
			}
		}
		return "";
		
	    }
    	catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
    }
	


    /********************************************************************************************************************
	 * @param document
	 * @param tagName
	 * @param searchSingleProperty
	 * @return
	 * @Description : 특정 tagNmae을 가져오기 위해 속성 검색이 필요할 때
	 */
	private static String getSingleNodeValue(Element document,String tagName,KeyValuePair searchSingleProperty){
		NodeList nl ;
		Node n;
		Element el ;
		String value;
		String s;
		try
		{
		// Part 1. get node name
		nl = document.getElementsByTagName(tagName);
		if(nl.getLength()==0) return "";

		for(int i=0;i<nl.getLength();i++)
		{
			n=nl.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				Boolean isFind = true;
				el=(Element)nl.item(i);
				// Uses the same filter as the single-property attribute lookup but returns the
				// element's text through getSingleElementValue.
				if(searchSingleProperty != null)
				{
					value = el.getAttribute(searchSingleProperty.key);
					if(!searchSingleProperty.value.equals(value))
						continue;
				}
				s = getSingleElementValue(el);
				return s;
			}
		}

		return "";
		}
		catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
		
	}


    /********************************************************************************************************************
	 * @param document
	 * @param tagName
	 * @param searchProperty
	 * @return
	 * @Description : 특정 tagNmae을 가져오기 위해 속성 검색이 필요할 때
	 */
	private static String getSingleNodeValue(Element document,String tagName,ArrayList<KeyValuePair> searchProperty){
		NodeList nl ;
		Node n;
		Element el ;
		String value;
		String s;
		try
		{
    	    
		// Part 1. get node name
		nl = document.getElementsByTagName(tagName);
		if(nl.getLength()==0) return "";

		for(int i=0;i<nl.getLength();i++)
		{
			n=nl.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				Boolean isFind = true;
				el=(Element)nl.item(i);
				// Every pair must match; the first mismatch rejects the element.
				for(int j=0;j<searchProperty.size();j++)
				{
					value = el.getAttribute(searchProperty.get(j).key);
					if(!searchProperty.get(j).value.equals(value))
					{
						isFind = false;
						break;
					}
				}
				if(isFind)
				{
					s = getSingleElementValue(el);
					return s;
				}
			}
		}

		return "";
		}
		catch(Exception ex)
		{
    		ex.printStackTrace();
			return "";
		}
		
	}
    


    /*****************************************************************************************************************************
	 * @param document
	 * @return
	 * @Description : opf xml파일에서 단일 노드에 대한 값을 추출
	 */
    private static Element getSingleElement(Document document,String tagName)
    {
		NodeList nl ;
		Node n;
		Element el = null ;
    	try
    	{
    	    
	    // Part 1. get node name
	        nl = document.getElementsByTagName(tagName);
	    	    
			// Returns null when nothing matches and leaves null handling to the callers.
			if(nl.getLength()==0)
			{
				el = null;
			}
    	    else
    	    {
    			// Part 2. Element여부 작사 후 node value 반환
    			n = nl.item(0); // 첫번째 node만 파싱한다.
    			if(n.getNodeType()==Node.ELEMENT_NODE)
    	    		el=(Element)nl.item(0);
    	    }
		}
    	catch(Exception ex)
		{
    		ex.printStackTrace();
		}
    	return el;
    }

	/**
	 * One attribute name and the exact value that an element's attribute must equal for the
	 * element to match.
	 */
	public static class KeyValuePair
	{
		public String key;
		public String value;
		public KeyValuePair(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}
	
	/**
	 * Every string field starts as "", so unset fields read as empty rather than null.
	 */
	public static class OPF_INFO{
		public METADATA METADATA = new METADATA();
		/**
		 * Manifest items in spine order, filled by getData.
		 */
		public ArrayList<MANIFEST_ITEM> arrMANIFEST_ITEM = new ArrayList<MANIFEST_ITEM>();

		public static class METADATA{
			public String TITLE = "";
			public String CREATOR = "";
			public String PUBLISHER = "";
			public String PUBLICATION_DATE = "";
			public String BOOK_ID = "";
			public String ISBN = "";
			public String LANGUAGE = "";
			public String COVER = "";
			public String CONTENT_TYPE = "";
			public String CONTENT_DIRECTION = "";
		}
		
		public static class SPIN_ITEMREF{
			public String IDREF = "";
		}
		
		/**
		 * ID is stored lower-cased. TITLE and DESC hold the text of the item's first title and
		 * desc descendants, or "" when there are none.
		 */
		public static class MANIFEST_ITEM{
			public String ID = "";
			public String HREF = "";
			public String MEDIA_TYPE = "";
			public String TITLE = "";
			public String DESC = "";
		}
	}
	
}
