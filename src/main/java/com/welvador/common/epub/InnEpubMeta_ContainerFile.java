/*
 * Holds what container.xml yields: the container's version attribute and its rootfile entries,
 * both filled by InnEpubMeta_ContainerFile_SAXHandler.
 */
package com.welvador.common.epub;

/**
 * @class InnEpubMeta_ContainerFile
 * @brief
 *        - Container.xml정보를 저장
 */
public class InnEpubMeta_ContainerFile {
    
	public String Version; 
	public InnEpubMeta_ContainerFile_RootFileItemList RootFiles;

    public InnEpubMeta_ContainerFile()
    {
    	Version 			= "";
    	RootFiles 			= new InnEpubMeta_ContainerFile_RootFileItemList();
    }	
	
	public void clear()
	{
		RootFiles.clear();
		RootFiles = null;
	}
}
