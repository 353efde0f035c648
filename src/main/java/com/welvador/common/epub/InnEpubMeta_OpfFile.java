/*
 * Holds an OPF file's version, unique id, metadata, manifest, spine and guide, and creates each
 * part up front. clear empties each part and then nulls it, so the object can't be read or cleared
 * again afterward.
 */
package com.welvador.common.epub;

/**
 * opf 전체를 담는 클래스
 */
public class InnEpubMeta_OpfFile {
	public String 								Version				= "";
	public String 								UniqueId 			= "";
	public InnEpubMeta_OpfFile_MetaDataItem		Metadata 			= new InnEpubMeta_OpfFile_MetaDataItem();
	public InnEpubMeta_OpfFile_ManifestItemList Manifest 			= new InnEpubMeta_OpfFile_ManifestItemList();
	public InnEpubMeta_OpfFile_SpineItemList 	SpineData 			= new InnEpubMeta_OpfFile_SpineItemList();
	public InnEpubMeta_OpfFile_GuideItemList	GuideData 			= new InnEpubMeta_OpfFile_GuideItemList();
	
	public void clear() {
		Metadata.clear();
		Metadata = null;
		Manifest.clear();
		Manifest = null;
		SpineData.clear();
		SpineData = null;
		GuideData.clear();
		GuideData = null;
	}

}
