/*
 * Parses an image zip archive into a serialized page list plus a small cover bitmap, in one of two
 * modes. parseImageZip takes every image entry, sorts the entries by path and uses the first
 * sorted image as the cover. parsePhotoBookZip reads an OPF file from the archive and takes the
 * images in manifest order, reading EXIF fields for each one, and it takes the cover from the OPF
 * metadata. Both methods send progress messages to the caller's Handler and check the stop helper
 * for cancellation. Both return the page data as a Base64 string inside PARSE_IMAGE_ZIP_RTN.
 */
package com.welvador.abooka.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDescriptor;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.welvador.abooka.drm.AbookaImageZipFileAccessor;
import com.welvador.common.util.InnDateUtil;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.common.util.InnThreadStopDataUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.tools.zip.ZipEntry;

public class AbookaImageViewer_ZipParser {
	private static String CLASS = "AbookaZipUtil";
	
	/**
	 * Debug switch: when true, each image entry path is logged under TAG at verbose level.
	 */
	private static boolean D = false;
	private static final String TAG = "inno";
    
	/**
	 * Chunk size in bytes for copying a zip entry stream into memory.
	 */
	static final int BUFFER_SIZE = 1024;
	
	/**
	 * Map keys for the HashMap carried as Message.obj (with what = 0) in every progress message.
	 */
	public static final String MSG_TOTAL_FILE_SIZE = "TOTAL_FILE_SIZE";
	public static final String MSG_CURRENT_FILE_SIZE = "CURRENT_FILE_SIZE";
	
	/**
	 * Result of a parse: info holds the Base64-serialized AbookaImageFileData, and rtnCover stays
	 * null when there is no cover image or its data is empty.
	 */
	public static class PARSE_IMAGE_ZIP_RTN
	{
		public String info;
		
		public Bitmap rtnCover;
	}
	
	private static List<AbookaImageFileData.AbookaImageFileInfo> items = new ArrayList<AbookaImageFileData.AbookaImageFileInfo>();
	
    /**
     * Orders page entries by path, lowercasing both paths first so that case does not affect the
     * locale-aware collation; if the comparison throws, the result stays 1.
     */
    private static final Comparator<AbookaImageFileData.AbookaImageFileInfo> itemCompare = new Comparator<AbookaImageFileData.AbookaImageFileInfo>() {
        private final Collator collator = Collator.getInstance();
        
        public int compare(AbookaImageFileData.AbookaImageFileInfo arg0, AbookaImageFileData.AbookaImageFileInfo arg1) {
        	int rtn = 1;
        	try{
        		rtn = collator.compare(arg0.path.toLowerCase(), arg1.path.toLowerCase()); 
        	}catch(Exception e){    		
        	}
        	return rtn;
        }
    };
    
    private static class SortData
	{
		public String path = null;
		public AbookaImageFileData.AbookaImageFileInfo info = null;
		public SortData(String path, AbookaImageFileData.AbookaImageFileInfo info)
		{
			this.path = path;
			this.info = info;
		}
	}
	
	/**
	 * Reads every image entry of the zip in a single pass, counting a landscape image as two
	 * pages. It then sorts the pages by path, totals the counts, decodes a scaled-down cover from
	 * the first sorted image, and serializes the page data.
	 */
	public static PARSE_IMAGE_ZIP_RTN parseImageZip(Context context, AbookaImageZipFileAccessor fileAccessor, Handler handler, InnThreadStopDataUtil mThreadStop) throws Exception
	{
		PARSE_IMAGE_ZIP_RTN rtn = new PARSE_IMAGE_ZIP_RTN();
		
		File zipFile = new File(fileAccessor.zipPath);
		
		ZipFile zipFile0 = null;
		org.apache.tools.zip.ZipFile zipFile1 = null;
		ZipEntry zEntry1 = null;
		
		try
		{
			int currentSize = 0;
			
			AbookaImageFileData fileData = new AbookaImageFileData();
			fileData.isPhotoBook = false;
			fileData.mode = "COMIC";
			
			items.clear();
			
			int totalSize;
			// The java.util.zip pass is opened only to learn the entry count, and it is closed
			// before the main pass; the count becomes the progress total, and a first message is
			// sent with the current value at 0.
			try {
				zipFile0 = new ZipFile(zipFile);
				totalSize = zipFile0.size();
				
				//프로그레스바 이동을 위해 TOTAL_FILE_SIZE과 CURRENT_FILE_SIZE를 msg로 전송
				HashMap<String, Object> result0 = new HashMap<String, Object>();
				result0.put(MSG_TOTAL_FILE_SIZE, totalSize);
				result0.put(MSG_CURRENT_FILE_SIZE, currentSize);
				Message msg0 = new Message();
				msg0.what = 0;
				msg0.obj = result0;
				handler.sendMessage(msg0);
			} finally {
				if(zipFile0 != null) {
					try {
						zipFile0.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The main pass uses the Apache zip reader with EUC-KR, so that entry names not stored
			// as UTF-8 still decode.
			zipFile1 = new org.apache.tools.zip.ZipFile(zipFile, "EUC-KR");
			
			Enumeration entries = zipFile1.getEntries();
			while (entries.hasMoreElements()) {
				// Checked once per entry, so a stop request can end the parse between entries; the
				// finally block still closes the archive.
				mThreadStop.checkCancel();
				
				// Every entry advances the progress, including directories and skipped non-images,
				// so the last message reaches totalSize.
				currentSize++;
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(MSG_TOTAL_FILE_SIZE, totalSize);
				result.put(MSG_CURRENT_FILE_SIZE, currentSize);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
				
				zEntry1 = (ZipEntry)entries.nextElement();
				String strImgPath = zEntry1.getName();
				
				if( !zEntry1.isDirectory() ) {
					if (D) Log.v(TAG, CLASS + ", ImageZip : " + strImgPath);
					
					String mpath = strImgPath.toLowerCase();
					// Only entries ending in jpg, jpeg, gif, png or bmp (in any case) become
					// pages; all other entries are skipped.
					if ( !mpath.endsWith(".jpg") && !mpath.endsWith(".jpeg") && !mpath.endsWith(".gif") && !mpath.endsWith(".png") && !mpath.endsWith(".bmp"))
						continue;
					
					InputStream is = null;
					ByteArrayOutputStream os = null;
					try {
						is = zipFile1.getInputStream(zEntry1);
						os = new ByteArrayOutputStream();
						byte[] buffer = new byte[BUFFER_SIZE];
						int len;
						// Copies the whole entry into memory; the loop also stops on a zero-length
						// read.
						while( (len=is.read(buffer)) != -1 && len != 0 ) {
							os.write(buffer, 0, len);
						}
						// An empty entry is skipped, and the finally block below still closes both
						// streams.
						if( os.size() == 0 ) continue;
						
						// The raw entry bytes go through the file accessor together with the entry
						// path, and only the returned bytes are decoded.
						byte[] currentData = fileAccessor.getConvertByte(context, strImgPath, os.toByteArray());
						
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// With inJustDecodeBounds set, the decoder only fills outWidth and
							// outHeight, so no pixel memory is used just to measure the image.
							opts.inJustDecodeBounds = true;
							Bitmap bitmap = null;
							try {
								bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts);
								//가로가 더 긴 이미지는 2페이지로 처리한다.
								if( opts.outWidth > opts.outHeight )
									fileData.mapComicPageInfo.add(new AbookaImageFileData.AbookaImageFileInfo(strImgPath, 2));
								else
									fileData.mapComicPageInfo.add(new AbookaImageFileData.AbookaImageFileInfo(strImgPath, 1));
							} finally {
								if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
							}
						} catch(Exception e) {
							e.printStackTrace();
							throw e;
						}
					} finally {
						if( os != null ) os.close();
						if( is != null ) is.close();
					}
				}
			}
			
			// Sorting happens after all entries are read, so the page order does not depend on the
			// order of entries in the archive.
			Collections.sort(fileData.mapComicPageInfo, itemCompare);
			
			//Page 수 구해오기
	 		fileData.totalPhotoCount = 0;
	 		fileData.totalComicCount = 0;
	 		String coverImg = "";
			// Sums the pages: for three images where one is landscape, totalPhotoCount ends at 3
			// and totalComicCount at 4.
			for(int i = 0; i < fileData.mapComicPageInfo.size(); i++)
			{
				AbookaImageFileData.AbookaImageFileInfo info = fileData.mapComicPageInfo.get(i);
				if(i == 0)
					coverImg = info.path;
				fileData.totalPhotoCount++;
				fileData.totalComicCount += info.count;
			}
			
			//정렬된 첫 이미지를 커버로 사용한다.
			if( !coverImg.equals("") )
			{
				// Reopens the cover entry by its path, because only the path was kept from the
				// first pass.
				zEntry1 = zipFile1.getEntry(coverImg);
				String strCoverPath = zEntry1.getName();
				
				InputStream inputStream = null;
				ByteArrayOutputStream baos = null;
				try {
					inputStream = zipFile1.getInputStream(zEntry1);
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					
					int len;
					while( (len=inputStream.read(buffer)) != -1 && len != 0 ) {
						baos.write(buffer, 0, len);
					}
					
					if( baos.size() != 0 ) {
						byte[] currentData = fileAccessor.getConvertByte(context, strCoverPath, baos.toByteArray());
						
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds=true;
						Bitmap bitmap = null;
						try {
							bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts);
							
							// Picks a sample size so that the cover roughly fits 120x170. For
							// example, 1200x1700 gives min(10, 10) = 10 and 2400x1700 gives
							// min(20, 10) = 10; the smaller ratio keeps both sides at or above the
							// target.
							int scale = Math.min(opts.outWidth/120, opts.outHeight/170);
							BitmapFactory.Options opts2 = new BitmapFactory.Options();
							opts2.inSampleSize = scale;
							
							rtn.rtnCover = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts2);
						} finally {
							if( bitmap!=null && !bitmap.isRecycled()) bitmap.recycle();
						}
					}
				} finally {
					if(baos != null) baos.close();
					if(inputStream != null) inputStream.close();
				}
			}
			
			// The whole page model is serialized to Base64 so the caller receives it as a single
			// string.
			rtn.info = InnSerializableUtil.toBase64(fileData);
			
			return rtn;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Runs on success, on failure and on cancellation, so the Apache zip handle is always
			// released.
			items.clear();
			if(zipFile1 != null) {
				try {
					zipFile1.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Parses a photobook zip as laid out by its OPF file. It maps every entry name by its
	 * lowercase form, parses and validates the OPF, and then reads each manifest item as a page
	 * with EXIF details. Finally it builds the cover named in the OPF metadata, and it fills the
	 * caller's opfInfo as it goes.
	 */
	public static PARSE_IMAGE_ZIP_RTN parsePhotoBookZip(Context context, AbookaImageZipFileAccessor fileAccessor, Handler handler, InnThreadStopDataUtil mThreadStop, String strOpfFilePath, AbookPhotoBookOpfXmlParserUtil.OPF_INFO opfInfo) throws Exception
	{
		PARSE_IMAGE_ZIP_RTN rtn = new PARSE_IMAGE_ZIP_RTN();
		
		File zipFile = new File(fileAccessor.zipPath);
		
		ZipFile zipFile0 = null;
		org.apache.tools.zip.ZipFile zipFile1 = null;
		ZipEntry zEntry1 = null;
		
		//파일의 KEY, VALUE를 저장
		//<"test/금수강산.opf", "Test/금수강산.opf">
		HashMap<String, String> zipPathByLowerCase = new HashMap<String, String>();
		
		// The first progress message uses the zip entry count as its total, while later messages
		// use the manifest item count.
		try
		{
			int currentSize = 0;
			
			AbookaImageFileData fileData = new AbookaImageFileData();
			fileData.isPhotoBook = true;
			fileData.mode = "COMIC";
			
			items.clear();
			
			try {
				zipFile0 = new ZipFile(zipFile);
				int totalSize0 = zipFile0.size();
				
				//프로그레스바 이동을 위해 TOTAL_FILE_SIZE과 CURRENT_FILE_SIZE를 msg로 전송
				HashMap<String, Object> result0 = new HashMap<String, Object>();
				result0.put(MSG_TOTAL_FILE_SIZE, totalSize0);
				result0.put(MSG_CURRENT_FILE_SIZE, currentSize);
				Message msg0 = new Message();
				msg0.what = 0;
				msg0.obj = result0;
				handler.sendMessage(msg0);
			} finally {
				if(zipFile0 != null) {
					try {
						zipFile0.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			zipFile1 = new org.apache.tools.zip.ZipFile(zipFile, "EUC-KR");
			
			Enumeration entries = zipFile1.getEntries();
			while (entries.hasMoreElements()) {
				mThreadStop.checkCancel();
				
				// Lowercase keys let OPF paths match entries whatever their case; if two names
				// differ only in case, the later entry wins.
				zEntry1 = (ZipEntry)entries.nextElement();
				
				//대소문자 구분 없이 찾기 위해 소문자 경로를 키로 저장한다.
				zipPathByLowerCase.put(zEntry1.getName().toLowerCase(), zEntry1.getName());
			}
			
			//opf파일의 이름으로 데이터 처리
			zEntry1 = zipFile1.getEntry(zipPathByLowerCase.get(strOpfFilePath.toLowerCase()));
			
			// The OPF entry is found through the lowercase map, so the strOpfFilePath argument may
			// differ in case from the stored name.
			InputStream inputStream0 = null;
			ByteArrayOutputStream baos0 = null;
			try
			{
				inputStream0 = zipFile1.getInputStream(zEntry1);
				baos0 = new ByteArrayOutputStream();
				byte[] buffer0 = new byte[BUFFER_SIZE];
				
				int len0;
				while ((len0 = inputStream0.read(buffer0)) != -1 && len0 != 0) {
					baos0.write(buffer0, 0, len0);
				}
				
				// An empty OPF aborts the whole parse, unlike empty images, which are only
				// skipped.
				if(baos0.size() == 0) {
					throw new Exception("OPF 파일의 내용이 없습니다.");
				}
				
				// The accessor gets the entry's stored name, not the lowercase form, as in the
				// image path.
				byte[] currentData0 = fileAccessor.getConvertByte(context, zipPathByLowerCase.get(strOpfFilePath.toLowerCase()), baos0.toByteArray());
				
				//Parser
				AbookPhotoBookOpfXmlParserUtil.getData(context, currentData0, opfInfo);
		
				// The content type must be exactly "P" or "C"; "P" selects PHOTO mode and "C"
				// keeps COMIC.
				if( !opfInfo.METADATA.CONTENT_TYPE.equals("P") && !opfInfo.METADATA.CONTENT_TYPE.equals("C") )
					throw new Exception("OPF의 컨텐츠타입이 잘못되었습니다.");
				if( opfInfo.METADATA.CONTENT_TYPE.equalsIgnoreCase("P") ) fileData.mode = "PHOTO";
				else fileData.mode = "COMIC";
		
				if( !opfInfo.METADATA.CONTENT_DIRECTION.equals("R") && !opfInfo.METADATA.CONTENT_DIRECTION.equals("L") )
					throw new Exception("OPF의 컨텐츠 방향이 잘못되었습니다.");
				// Direction "R" leaves the pages unreversed and "L" sets isReverse; any other
				// value aborts the parse.
				if( opfInfo.METADATA.CONTENT_DIRECTION.equalsIgnoreCase("R") ) fileData.isReverse = false;
				else fileData.isReverse = true;
			}finally{
				if(baos0 != null) baos0.close();
				if(inputStream0 != null) inputStream0.close();
			}
			
			// Progress now runs over manifest items, one message per item, including items that
			// are not images.
			int totalSize = opfInfo.arrMANIFEST_ITEM.size();
			
			for(int i = 0; i < totalSize; i++)
			{
				AbookPhotoBookOpfXmlParserUtil.OPF_INFO.MANIFEST_ITEM item = opfInfo.arrMANIFEST_ITEM.get(i);
				
				currentSize++;
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(MSG_TOTAL_FILE_SIZE, totalSize);
				result.put(MSG_CURRENT_FILE_SIZE, currentSize);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
				
				// The HREF is normalised to a zip key: backslashes become slashes, it is put under
				// the root so that getCanonicalPath resolves "." and ".." the same on any working
				// directory, and substring(1) drops the leading slash. For example "img\..\P01.JPG"
				// and "/P01.JPG" become "p01.jpg", which is then looked up in the lowercase map.
				String strImgPath = zipPathByLowerCase.get(new File("/" + item.HREF.replace("\\", "/")).getCanonicalPath().substring(1).toLowerCase());
		    	
		    	// strImgPath is the stored entry name from the map, which getEntry needs in its
		    	// original case.
		    	ZipEntry entry = zipFile1.getEntry(strImgPath);
				
				AbookaImageFileData.AbookaPhotoBookFileInfo info = new AbookaImageFileData.AbookaPhotoBookFileInfo();
		    	
		    	//MANIFEST TAG 
				info.opf_title = item.TITLE;		//OPF/MANIFEST/TITLE
				info.opf_desc = item.DESC;		//OPF/MANIFEST/DESC
				
				// Splits the entry name into a base name and an extension; the extra minus one
				// assumes the extension comes back without its dot, so "P01.JPG" gives the name
				// "P01" and the extension "JPG".
				String strFileName = new File(strImgPath).getName();
				info.filename_ext = InnFilePathUtil.GetExtensionByFileName(strFileName);
				if( info.filename_ext.equals("") ) info.filename_name = strFileName;
				else info.filename_name = strFileName.substring(0,strFileName.length()-info.filename_ext.length()-1);
		    	
		    	// A manifest item that is a directory or has a non-image extension adds nothing to
		    	// either list.
		    	if( !entry.isDirectory() ) {
	    			if (D) Log.v(TAG, CLASS + ", ImageZip : " + strImgPath);
        			
					if( info.filename_ext.equalsIgnoreCase("jpg") || info.filename_ext.equalsIgnoreCase("jpeg") ||info.filename_ext.equalsIgnoreCase("gif") ||
						info.filename_ext.equalsIgnoreCase("png") || info.filename_ext.equalsIgnoreCase("bmp"))
					{	
						InputStream is = null;
						ByteArrayOutputStream os = null;
						try {
							is = zipFile1.getInputStream(entry);
							os = new ByteArrayOutputStream();

							byte[] buffer = new byte[BUFFER_SIZE];
							int len;
								
							while( (len=is.read(buffer)) != -1 && len != 0 ) {
								os.write(buffer, 0, len);
							}
							
							// An empty image is skipped before any info is added, so the two lists
							// stay the same length.
							if( os.size()==0 ) continue;

							byte[] currentData = fileAccessor.getConvertByte(context, strImgPath, os.toByteArray());
							
							try {
								//exif 유무 판단
								info.filesize = currentData.length;
								info.exif_is_exist = false;
								ByteArrayInputStream bais = null;
								BufferedInputStream bis = null;
								try {
									bais = new ByteArrayInputStream(currentData);
									bis = new BufferedInputStream(bais);
				
									Metadata metadata = ImageMetadataReader.readMetadata(bis, false);
									ExifIFD0Directory exifIfd0 = metadata.getDirectory(ExifIFD0Directory.class);
									ExifSubIFDDirectory exifSubIfd = metadata.getDirectory(ExifSubIFDDirectory.class);
									ExifSubIFDDescriptor desc = new ExifSubIFDDescriptor(exifSubIfd);
									
				    				// EXIF counts as present only if both directories exist and
				    				// the model tag is set. Any metadata read error is logged and
				    				// leaves exif_is_exist false, and the page is still added.
				    				if ( exifIfd0 != null && exifSubIfd != null) {
										info.exif_model = exifIfd0.getString(272);
										if( info.exif_model != null ) {
											Date date1 = exifIfd0.getDate(306);
											if(date1 != null) info.exif_date = InnDateUtil.getDateString(date1);
										
											info.exif_width = exifSubIfd.getString(40962);
											info.exif_height = exifSubIfd.getString(40963);
											info.exif_iso_speed_ratings = exifSubIfd.getString(34855);
										
											info.exif_focal_length = desc.getDescription(37386);
											info.exif_exposure_bias = desc.getDescription(37380);
											info.exif_f_number = desc.getDescription(33437);
											info.exif_exposure_time = desc.getDescription(33434);
					
											info.exif_is_exist = true;
					    				}
				    				}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								finally {
									if( bis!= null ) bis.close();
									if( bais!=null ) bais.close();
								}
								
								//Page 처리: 가로가 더 긴 이미지는 2페이지로 처리한다.
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								Bitmap bitmap = null;
								try {
									bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts);
									// mapPhotoBookInfo and mapComicPageInfo are always appended
									// together, so the same index refers to the same image in
									// both. Pages keep manifest order because this method does no
									// sorting.
									if( opts.outWidth > opts.outHeight ) {
										fileData.mapPhotoBookInfo.add(info);
										fileData.mapComicPageInfo.add(new AbookaImageFileData.AbookaImageFileInfo(strImgPath, 2));
									} else {
										fileData.mapPhotoBookInfo.add(info);
										fileData.mapComicPageInfo.add(new AbookaImageFileData.AbookaImageFileInfo(strImgPath, 1));
									}
								} finally {
									if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
								}
							} catch(Exception e) {
								e.printStackTrace();
								throw e;
							}
						} finally {
							if( os != null ) os.close();
							if( is != null ) is.close();
						}
					}
		    	}
			}
			
			//page수 구해오기
	 		fileData.totalPhotoCount = 0;
	 		fileData.totalComicCount = 0;
			String coverImg = "";
			// Same totals as for the plain zip, and the first manifest image is noted the same
			// way. Here, though, the cover comes from the OPF metadata below rather than from this
			// first image.
			for(int i = 0; i < fileData.mapComicPageInfo.size(); i++) {
				AbookaImageFileData.AbookaImageFileInfo info = fileData.mapComicPageInfo.get(i);

				if(i == 0)
					coverImg = info.path;
				
				fileData.totalPhotoCount++;
				fileData.totalComicCount += info.count;
			}

			//opf의 cover 정보로 커버 이미지를 만든다.
			if( !opfInfo.METADATA.COVER.equals("") )
			{
				// The cover path is normalised like a manifest HREF and then looked up in the
				// lowercase map; an empty COVER value leaves rtnCover null.
				String strCoverPath = zipPathByLowerCase.get(new File("/" + opfInfo.METADATA.COVER.replace("\\", "/")).getCanonicalPath().substring(1).toLowerCase());
				zEntry1 = zipFile1.getEntry(strCoverPath);
				
				if( !zEntry1.isDirectory() ) {
					InputStream inputStream = null;
					ByteArrayOutputStream baos = null;
					try {
						inputStream = zipFile1.getInputStream(zEntry1);
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[BUFFER_SIZE];
									
						int len;
						while( (len=inputStream.read(buffer)) != -1 && len != 0 ) {
							baos.write(buffer, 0, len);
						}
						
						if( baos.size() != 0 ) {
							byte[] currentData = fileAccessor.getConvertByte(context, strCoverPath, baos.toByteArray());
							
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds=true;
							Bitmap bitmap = null;
							
							try {
								bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts);
								
								// Same sample-size rule as for the plain zip, aiming at a cover of
								// about 120x170.
								int scale = Math.min(opts.outWidth/120, opts.outHeight/170);
								BitmapFactory.Options opts2 = new BitmapFactory.Options();
								opts2.inSampleSize = scale;
								
								rtn.rtnCover = BitmapFactory.decodeStream(new ByteArrayInputStream(currentData), null, opts2);
							}finally{
								if( bitmap!=null && !bitmap.isRecycled()) bitmap.recycle();
							}
						}
					} finally {
						if(baos != null) baos.close();
						if(inputStream != null) inputStream.close();
					}
				}
			}
			
			rtn.info = InnSerializableUtil.toBase64(fileData);
        	
        	return rtn;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally { 
			// Closes the Apache zip handle on every exit path, including the OPF validation
			// exceptions.
			items.clear();
			if(zipFile1 != null) {
				try {
					zipFile1.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap getCoverImage(Context context, File zipFile, AbookaImageZipFileAccessor fileAccessor, InnThreadStopDataUtil mThreadStop, int cm_contentId) throws Exception
	{
		return null;
	}
}
