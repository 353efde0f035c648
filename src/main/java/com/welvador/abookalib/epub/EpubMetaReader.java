/*
 * Reads the metadata of an EPUB already unpacked into a folder and builds one EpubMeta.
 * readEpubMeta first checks the mimetype file. parseContainer then parses META-INF/container.xml
 * with ContainerHandler, requires a single OPF rootfile and fills the package through
 * OpfMetaParser. From that package it derives basePath, then the cover and NCX paths, keeping each
 * only if its canonical path stays inside the book folder. It hands the NCX to Epub2NcxHandler or
 * Epub3NcxHandler according to the package version. Failures are logged through ExceptionLogger
 * and rethrown.
 */
package com.welvador.abookalib.epub;

import com.welvador.common.epub.InnEpubCode;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.util.FileUtil;

public final class EpubMetaReader {

	private static String logTag = "InnEpubFileController";
	private static boolean debugEnabled = false;

	/**
	 * Returns a filled EpubMeta or throws; it never returns null. The mimetype check runs first,
	 * so a folder without the expected mimetype text fails before any XML is read.
	 */
	public static EpubMeta readEpubMeta(Context ctx, InnEpub_FileAccessor contentsInterface, String epubfilePath) throws Exception{
		EpubMeta inner_meta = null;
		try {
			inner_meta = new EpubMeta();
			if (!checkMimeType(ctx, contentsInterface, epubfilePath)) {
				Log.e("inno", logTag + ", error mine type");
				throw new Exception("error mine type");
			}
			if (!parseContainer(ctx, contentsInterface, epubfilePath, inner_meta)) {
				Log.e("inno", logTag + ", error xml parser");
				throw new Exception("error xml parser");
			}
			if (debugEnabled)
				Log.i("inno", logTag + ", InnEpubMeta Create Success!!!");

		}catch(Exception e){
			Log.e("inno", logTag + ", getEpubMeta Exception : "+ e.getMessage());
			ExceptionLogger.logException(e);
			throw e;
		}

		return inner_meta;
	}

	private static boolean parseContainer(Context ctx, InnEpub_FileAccessor contentsInterface, String epubfilePath, EpubMeta inner_meta) throws Exception {
		boolean isParse = false;
		try {
			// The trailing separator lets the plain string joins below form child paths; with "/"
			// as separator, "/books/a" becomes "/books/a/" and the container path becomes
			// "/books/a/META-INF/container.xml".
			if (!epubfilePath.endsWith(File.separator))
				epubfilePath += File.separator;

			String containerFullPath = epubfilePath + "META-INF" + File.separator + "container.xml";

			if (FileUtil.fileExists(containerFullPath)) {

				// parse container.xml
				ContainerHandler CH = new ContainerHandler(inner_meta);
				CH.parse(ctx, contentsInterface, containerFullPath);

				// only a single rootfile is accepted
				int rootCount = inner_meta.container.rootFiles.count();
				// Exactly one rootfile is accepted; zero or several throw "invalid rootfile tag",
				// so the loop below runs once.
				if(rootCount == 1){

					for (int i = 0; i < rootCount; i++) {
						if(debugEnabled)
							Log.v("inno", logTag + " Parse Container : " + inner_meta.container.version + ", "+ inner_meta.container.rootFiles.getItem(0).fullPath);

						RootFile rootFile = inner_meta.container.rootFiles.getItem(i);

						String mimetype = rootFile.mediaType;
						if (mimetype.equals(InnEpubCode.InnEpub_FileMimeType_Enum.OEBPS_PACKAGE.toString())) {
							String opfFullPath = epubfilePath + rootFile.fullPath;

							// The OPF path is resolved against the book folder and must stay
							// inside it and exist; a full-path of "../x.opf" canonicalises outside
							// the folder and throws "opf file not found".
							if (isInsideFolder(epubfilePath, opfFullPath) && FileUtil.fileExists(opfFullPath)) {
								// parse opf file
								OpfMetaParser OFH = new OpfMetaParser(inner_meta);
								OFH.parse(ctx, contentsInterface, opfFullPath);

								// base path is the opf file's folder; find cover path
								int lastIndex = opfFullPath.lastIndexOf(File.separator);
								// basePath is the OPF file's folder with a trailing separator,
								// e.g. "/books/a/OEBPS/content.opf" gives "/books/a/OEBPS/";
								// findCover and findNcxPath join hrefs onto it, so it must be set
								// before they run.
								inner_meta.basePath = opfFullPath.substring(0, lastIndex) + File.separator;
								findCover(inner_meta);
								// A cover resolving outside the book folder is reset to the empty
								// string rather than failing the whole read.
								if (inner_meta.coverPath != null && inner_meta.coverPath.length() > 0
										&& !isInsideFolder(epubfilePath, inner_meta.coverPath)) {
									inner_meta.coverPath = "";
								}

								// find ncx full path
								boolean isFindTocPath = findNcxPath(inner_meta);
								// The NCX path gets the same containment rule; once it is cleared,
								// no table of contents is parsed and no error is raised.
								if (isFindTocPath && !isInsideFolder(epubfilePath, inner_meta.ncxPath)) {
									inner_meta.ncxPath = "";
									isFindTocPath = false;
								}
								// The version is checked only when an NCX path was found; then a
								// null version or one other than 2.0 or 3.0 throws, while a book
								// with no NCX passes whatever its version.
								if (isFindTocPath) {
									if (inner_meta.epubPackage.version == null) {
										throw new Exception("opf file invalid version.");
									}else{
										if("2.0".equalsIgnoreCase(inner_meta.epubPackage.version)){
											// ncx file parser for epub2.0
											Epub2NcxHandler ncxHandler = new Epub2NcxHandler(inner_meta);
											ncxHandler.parse(ctx, contentsInterface, inner_meta.ncxPath);
										}else if("3.0".equalsIgnoreCase(inner_meta.epubPackage.version)){
											// For 3.0, a spine toc that names a manifest item with
											// the NCX media type sends the file to
											// Epub2NcxHandler; otherwise Epub3NcxHandler parses
											// ncxPath.
											String spineToc = inner_meta.epubPackage.spine.toc;
											ManifestItem2 tocItem = (spineToc == null) ? null : inner_meta.epubPackage.manifest.getItemById(spineToc);
											if (tocItem != null && InnEpubCode.InnEpub_FileMimeType_Enum.NCX.toString().equalsIgnoreCase(tocItem.mediaType)) {
												// backward-compatible ncx named by the spine toc attribute
												Epub2NcxHandler ncxHandler = new Epub2NcxHandler(inner_meta);
												ncxHandler.parse(ctx, contentsInterface, inner_meta.ncxPath);
											} else {
												Epub3NcxHandler ncxHandler = new Epub3NcxHandler(inner_meta);
												ncxHandler.parse(ctx, contentsInterface, inner_meta.ncxPath);
											}
										}else{
											throw new Exception("opf file invalid version.");
										}
									}
								}

								isParse = true;
							} else {
								throw new Exception("opf file not found.");
							}
						} else {
							throw new Exception("container.xml file invalid rootfile mimetype.");
						}
					}
				}else{
					throw new Exception("container.xml file invalid rootfile tag.");
				}
			}else {
				throw new Exception("container.xml file not found");
			}

		}catch (Exception e) {
			ExceptionLogger.logException(e);
			throw e;
		}

		return isParse;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first; the base gets
	 * a trailing separator so a sibling such as "/books/ab/x" is not counted as inside "/books/a".
	 */
	private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

	/**
	 * Tries three sources in order and stops at the first candidate whose file exists: the cover
	 * meta entry looked up in the manifest, a manifest JPEG, GIF or PNG whose id is cover or
	 * thumbnail, then a guide reference of type cover or thumbnail. Otherwise coverPath keeps its
	 * earlier value.
	 */
	private static boolean findCover(EpubMeta inner_meta) {
		String COMPLETE_PATH = null;
		try{

			String basePath = inner_meta.basePath;
			String coverId = "";

			// 1. get coverid from metadata
			int metaPropertyCount = inner_meta.epubPackage.metadata.metaEntries.size();
			// There is no break, so when several meta entries match, the last one's value is used;
			// entries with a null name are skipped.
			for(int i = 0; i < metaPropertyCount; i++){
				MetaProperty property = (MetaProperty)inner_meta.epubPackage.metadata.metaEntries.get(i);
				if(property != null && property.name != null && property.name != ""){
					if(InnEpubCode.InnEpub_MetaType_Enum.COVER.toString().equalsIgnoreCase(property.name)){
						coverId = property.value;
					}else if(InnEpubCode.InnEpub_MetaType_Enum.COVERIMAGE.toString().equalsIgnoreCase(property.name)){
						coverId = property.value;
					}
				}
			}

			if(coverId != ""){
				ManifestItem2 manifestItem = inner_meta.epubPackage.manifest.getItemById(coverId);
				if(manifestItem != null){
					// basePath already ends with a separator, so the replace collapses a doubled
					// slash, e.g. "/books/a/OEBPS/" plus "/img/c.jpg" gives
					// "/books/a/OEBPS/img/c.jpg".
					COMPLETE_PATH = (basePath + manifestItem.href).replace("//", "/");
					if(FileUtil.fileExists(COMPLETE_PATH)){
						if(debugEnabled)
							Log.v("inno", logTag + " Find Cover : " + COMPLETE_PATH);
						inner_meta.coverPath = COMPLETE_PATH;
						return true;
					}
				}
			}

			// 2. manifest image item with id cover or thumbnail
			int valueItemCount = inner_meta.epubPackage.manifest.count();
			for(int i = 0; i < valueItemCount; i++){
				ManifestItem2 item = inner_meta.epubPackage.manifest.getItem(i);

				if(item != null){
					if("cover".equalsIgnoreCase(item.id) || "thumbnail".equalsIgnoreCase(item.id)){
						if(item.mediaType.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_JPEG.toString())
							||item.mediaType.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_GIF.toString())
							||item.mediaType.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_PNG.toString())){

							COMPLETE_PATH =	(basePath + File.separator + item.href).replace("//", "/");
							if(FileUtil.fileExists(COMPLETE_PATH)){
								if(debugEnabled)
									Log.v("inno", logTag + " Find Cover : " + COMPLETE_PATH);
								inner_meta.coverPath = COMPLETE_PATH;
								return true;
							}
						}
					}
				}
			}

			// 3. guide reference
			int refCount = inner_meta.epubPackage.guide.count();
			for(int i = 0; i < refCount; i++){
				ManifestItem item = inner_meta.epubPackage.guide.getItem(i);

				if(item != null){
					if("cover".equalsIgnoreCase(item.type) || "thumbnail".equalsIgnoreCase(item.type)){
						COMPLETE_PATH =	(basePath + item.href).replace("//", "/");
						if(FileUtil.fileExists(COMPLETE_PATH)){
							if(debugEnabled)
								Log.v("inno", logTag + " Find Cover : " + COMPLETE_PATH);
							inner_meta.coverPath = COMPLETE_PATH;
							return true;
						}
					}
				}
			}

		}catch(Exception e){}
		// Also reached when any step threw, because the catch above swallows the exception; the
		// caller then simply gets no cover.
		return false;
	}

	private static boolean checkMimeType(Context ctx, InnEpub_FileAccessor contentsInterface, String epubfilePath) throws Exception{
		try {
			boolean isMimetype = false;
			String mimetypeFullPath = epubfilePath + File.separator + "mimetype";

			if(FileUtil.fileExists(mimetypeFullPath)){
				String mimeType = null;
				mimeType = contentsInterface.getReadFile(ctx, mimetypeFullPath);
				// The comparison is exact and case-sensitive with no trimming, so trailing
				// whitespace or a newline in the file makes the result false.
				isMimetype = mimeType.equals(InnEpubCode.InnEpub_FileMimeType_Enum.EPUB.toString());
			}else{
				Log.e("inno", logTag + ", file path error : file not found");
				throw new Exception("file not found");
			}

			return isMimetype;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The id comes from the spine toc attribute or, failing that, from an itemref whose idref is
	 * "toc". The first manifest item with that id (case-insensitive) whose file exists wins.
	 * Returns false, leaving ncxPath unchanged, when nothing matches or anything throws.
	 */
	private static boolean findNcxPath(EpubMeta inner_meta) {
		boolean isFindTocPath = false;
		String tocId = "";

		try {
			String basePath = inner_meta.basePath;

			// find toc id
			if (inner_meta.epubPackage.spine.toc == null || inner_meta.epubPackage.spine.toc.trim().equals("")) {
				// toc id null
			} else {
				// A null or blank toc counts as missing; OpfMetaParser stores null when the
				// attribute is absent.
				tocId = inner_meta.epubPackage.spine.toc;
			}

			// fall back to a spine item whose idref is toc
			if(tocId.equals("")){
				int tocSpineCount = inner_meta.epubPackage.spine.itemCount();
				for(int i = 0; i < tocSpineCount; i++){
					SpineItemRef spineref = inner_meta.epubPackage.spine.getItem(i);
					if(spineref != null){
						String idref = spineref.idRef;
						if("toc".equalsIgnoreCase(idref)){
							tocId = spineref.idRef;
							break;
						}
					}
				}
			}

			// find toc href
			if (!tocId.equals("")) {
				int valueItemCount = inner_meta.epubPackage.manifest.count();
				for(int i = 0; i < valueItemCount; i++){
					ManifestItem2 attr = inner_meta.epubPackage.manifest.getItem(i);
					if(attr != null && tocId.equalsIgnoreCase(attr.id)){
						String ncxFullPath = basePath + attr.href;
						if(FileUtil.fileExists(ncxFullPath)){
							if(debugEnabled)
								Log.v("inno", logTag + " Find ncx : " + ncxFullPath);
							inner_meta.ncxPath = ncxFullPath;
							isFindTocPath = true;
							break;
						}
					}
				}
			}

		} catch (Exception e) {

		}

		return isFindTocPath;
	}

}
