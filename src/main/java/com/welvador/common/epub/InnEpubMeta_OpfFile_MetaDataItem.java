/*
 * Holds the Dublin Core metadata read from an OPF file, plus its meta entries. Title is one string
 * that the SAX handler overwrites for each title element. Every other kind of element may repeat,
 * so each gets a list that the handler appends to in document order. Creator, Contributor, Date
 * and Identifier keep item objects that also carry the element's opf attributes, and the other
 * lists keep plain text.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.List;

public class InnEpubMeta_OpfFile_MetaDataItem
{   
    /**
     * A single string, not a list, so when a book has several titles only one is kept.
     */
    public String                                                 Title       = "";     // dc:title
    public List<InnEpubMeta_OpfFile_MetaDataItem_CreatorItem>     Creator     = new ArrayList<InnEpubMeta_OpfFile_MetaDataItem_CreatorItem>(); // dc:creator
    public List<String>                                           Subject     = new ArrayList<String>();
    public List<String>                                           Description = new ArrayList<String>();
    public List<String>                                           Publisher   = new ArrayList<String>();
    public List<InnEpubMeta_OpfFile_MetaDataItem_ContributorItem> Contributor = new ArrayList<InnEpubMeta_OpfFile_MetaDataItem_ContributorItem>();
    public List<InnEpubMeta_OpfFile_MetaDataItem_DateItem>        Date        = new ArrayList<InnEpubMeta_OpfFile_MetaDataItem_DateItem>();
    public List<String>                                           Type        = new ArrayList<String>();
    public List<String>                                           Format      = new ArrayList<String>();
    public List<InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem>  Identifier  = new ArrayList<InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem>(); //dc:identifier
    public List<String>                                           Source      = new ArrayList<String>();
    public List<String>                                           Language    = new ArrayList<String>();
    public List<String>                                           Relation    = new ArrayList<String>();
    public List<String>                                           Coverage    = new ArrayList<String>();
    public List<String>                                           Rights      = new ArrayList<String>();
    
    /**
     * Gets one entry per meta element, appended at its start tag. Name comes from the name
     * attribute, or else from property.
     */
    public List<InnEpubMeta_OpfFile_MetaDataItem_MetaItem>        mMeta       = new ArrayList<InnEpubMeta_OpfFile_MetaDataItem_MetaItem>();
    
    
    public InnEpubMeta_OpfFile_MetaDataItem()
    {
        mMeta.clear();
        Date.clear();
    }
    
    //메모리 해제
    public void clear()
    {
        // Empties each list and then replaces it with null; Title is left as it is. Afterwards any
        // add, get or second call to clear throws NullPointerException, so call it only once, when
        // the metadata is no longer needed.
        Creator.clear();
        Creator = null;
        
        Subject.clear();
        Subject = null;
        
        Description.clear();
        Description = null;
        
        Publisher.clear();
        Publisher = null;
        
        Contributor.clear();
        Contributor = null;
        
        Date.clear();
        Date = null;
        
        Type.clear();
        Type = null;
        
        Format.clear();
        Format = null;
        
        Identifier.clear();
        Identifier = null;
        
        Source.clear();
        Source = null;
        
        Language.clear();
        Language = null;
        
        Relation.clear();
        Relation = null;
        
        Coverage.clear();
        Coverage = null;
        
        Rights.clear();
        Rights = null;
        
        mMeta.clear();
        mMeta = null;
    }
}
