/*
 * Holds table-of-contents data: document title, author and navigation items. clear empties the
 * item list and then sets NaviList to null.
 */
package com.welvador.common.epub;

/**
 * @class InnEpubMeta_NcxFile
 * @brief
 *        - NCX 정보를 저장
 */
public class InnEpubMeta_NcxFile {
    
	public String docTitle;
	public String docAuthor;
	public InnEpubMeta_NcxFile_NavItemList NaviList;

    public InnEpubMeta_NcxFile()
    {
    	docTitle 							= "";
    	docAuthor							= "";
    	NaviList                            = new InnEpubMeta_NcxFile_NavItemList();
    }
    
	public void clear()
	{
		NaviList.clear();
		NaviList = null;
	}
}
