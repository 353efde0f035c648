package com.welvador.common.epub;

/**
 * @class InnEpubMeta
 * @brief
 *        - Epub Metadata를 저장하는 Class
 */
public class InnEpubMeta {
	// epub container.xml data
	public InnEpubMeta_ContainerFile ContainerFile						= new InnEpubMeta_ContainerFile();
	// epub container, opf meta data
	public InnEpubMeta_OpfFile OpfFile									= new InnEpubMeta_OpfFile();
	// epub container, ncx meta data
	public InnEpubMeta_NcxFile NcxFile									= new InnEpubMeta_NcxFile();
	
	public String coverImageFilePath									= "";
    public String ncxFilePath											= "";
    public String opfRootPath											= "";
}
