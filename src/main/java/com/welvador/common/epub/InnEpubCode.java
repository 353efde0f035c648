/*
 * Groups the EPUB-related enums: content value kinds, MARC relator roles with three-letter codes,
 * guide reference types and file MIME types. The string-backed enums expose their strings through
 * toString or accessors. The MIME enum also maps a string back to its constant.
 */
package com.welvador.common.epub;

public class InnEpubCode {

	/**
	 * Lists the kinds of media a value can hold: text, image, audio and video.
	 */
	public enum InnEpub_ValueType_Enum {
		TEXT,
		IMG,
		AUDIO,
		VIDEO
	}
	
	/**
	 * Each role pairs a three-letter MARC relator code, such as aut, with a display name, such as
	 * Author.
	 */
	public enum InnEpub_MarcType_Enum{
		Adapter("adp","Adapter"),
		Annotator("ann","Annotator"),
		Arranger("arr","Arranger"),
		Artist("art","Artist"),
		Associated_name("asn","Associated name"),
		Author("aut","Author"),
		Author_in_quotations_or_text_extracts("aqt","Author in quotations or text extracts"),
		Author_of_afterword_colophon_etc("aft","Author of afterword, colophon, etc."),
		Author_of_introduction_etc("aui","Author of introduction, etc."),
		Bibliographic_antecedent("ant","Bibliographic antecedent"),
		Book_producer("bkp","Book producer"),
		Collaborator("clb","Collaborator"),
		Commentator("cmm","Commentator"),
		Designer("dsr","Designer"),
		Editor("edt","Editor"),
		Illustrator("ill","Illustrator"),
		Lyricist("lyr","Lyricist"),
		Metadata_contact("mdc","Metadata contact"),
		Musician("mus","Musician"),
		Narrator("nrt","Narrator"),
		Other("oth","Other"),
		Photographer("pht","Photographer"),
		Printer("prt","Printer"),
		Redactor("red","Redactor"),
		Reviewer("rev","Reviewer"),
		Sponsor("spn","Sponsor"),
		Thesis_advisor("ths","Thesis advisor"),
		Transcriber("trc","Transcriber"),
		Translator("trl","Translator");
		
		private String type;
		private String Name;
		
		InnEpub_MarcType_Enum (String type, String Name){
			this.type = type;
			this.Name = Name;
		}

		/**
		 * These accessors are package-private, so only classes in this package can read the code
		 * and the name.
		 */
		String GetType()
		{
			return this.type;
		}
		
		String GetName()
		{
			return this.Name;
		}
	}

	public enum InnEpub_MetaType_Enum{
		COVER("cover"),
		COVERIMAGE("cover-image"),
		TITLE("title"),
		TITLE_PAGE("title-page"),
		AUTHOR("author"),
		PUBLISHER("publisher"),
		TOC("toc"),
		INDEX("index"),
		GLOSSARY("glossary"),
		ACKNOWLEDGEMENTS("acknowledgements"),
		BIBLIOGRAPHY("bibliography"),
		COLOPHON("colophon"),
		COPYRIGHT_PAGE("copyright-page"),
		DEDICATION("dedication"),
		EPIGRAPH("epigraph"),
		FOREWORD("foreword"),
		LOI("loi"),
		LOT("lot"),
		NOTES("notes"),
		PREFACE("preface"),
		TEXT("text"),		
		NCX("ncx");
		
		private String type;
		
		InnEpub_MetaType_Enum (String type)
		{
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
	}
	
	public enum InnEpub_FileMimeType_Enum{
		OEBPS_PACKAGE ("application/oebps-package+xml"),
		PDF ("application/pdf"),
		XHTML ("application/xhtml+xml"),
		NCX ("application/x-dtbncx+xml"),
		XML ("application/xml"),
		MS_OPENTYPE ("application/vnd.ms-opentype"),
		DTD ("application/xml-dtd"),
		RELAX_NG ("application/relax-ng-compact-syntax"),
		TEXT_PLAIN ("text/plain"),
		TEXT_HTML ("text/html"),
		TEXT_XHTML ("text/xhtml"),
		TEXT_HAPPY_XML ("text/happy+xml"),
		TEXT_LESS_HAPPY_XML ("text/less-happy+xml"),
		DTBOOK ("application/x-dtbook+xml"),
		CSS ("text/css"),
		TEXT_OEB1_DOC ("text/x-oeb1-document"),
		OEB1_CSS ("text/x-oeb1-css"),
		IMAGE_JPEG ("image/jpeg"),
		IMAGE_GIF ("image/gif"),
		IMAGE_PNG ("image/png"),
		IMAGE_SVG ("image/svg+xml"),
		IMAGE_PALM ("image/palm"),
		EPUB ("application/epub+zip"),
		ATOM ("application/atom+xml"),
		/**
		 * The type parameter is part of the string, so Find needs the whole text to reach this
		 * constant. The string application/atom+xml alone gives ATOM.
		 */
		ATOM_ENTRY ("application/atom+xml;type=entry"),
		OPENSEARCHDESCRIPTION ("application/opensearchdescription+xml"),
		LITRES ("application/litres+xml");
		
		private final String type;
		
        /**
         * Stores the MIME string that toString returns and that Find compares against.
         */
        private InnEpub_FileMimeType_Enum(String s) {
        	type = s;
        }

        public String toString(){
        	return this.type;
        }
                
        /**
         * Scans the constants in order and uses case-sensitive exact equality. For example,
         * image/png gives IMAGE_PNG, while IMAGE/PNG, null or an unknown string gives null.
         */
        public static InnEpub_FileMimeType_Enum Find(String s)
        {
        	for(InnEpub_FileMimeType_Enum mime : InnEpub_FileMimeType_Enum.values())
        	{
        		if(mime.toString().equals(s) == true)
        			return mime;
        	}
        	return null;
        }
    }
}
