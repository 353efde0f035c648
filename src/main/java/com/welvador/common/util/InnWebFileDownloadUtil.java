/*
 * Downloads a URL over HTTP GET into a directory and reports progress to an Android Handler. The
 * file name comes from a fixed argument, the Content-Disposition header or the URL path. download
 * drives the flow: it checks for cancellation through InnThreadStopDataUtil, copies response
 * headers into a DOWNLOAD_FILEINFO, picks and clears the target path, then either stores the body
 * or, for a text/html reply, pulls an error message out of it. getFilenameFromDisposition reduces
 * a header value to a bare file name. Failures are logged and rethrown, and a created client is
 * shut down in the finally block.
 */
package com.welvador.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <pre>
 * 해당 Url으로부터 파일을 다운로드하는 메소드를 제공하는 클래스
 * 
 * 
 * InnWebFileDownloadUtil
 * </pre>
 */
public class InnWebFileDownloadUtil {
	private static final String TAG = "inno";
	private static String CLASS = "InnWebFileDownloadUtil";
	/**
	 * Header logging at info level runs only while D is true.
	 */
	private static boolean D = false;
	

    /**
     * Handler 메시지 맵에서 전체 파일 크기의 키
     */
    public static final String MSG_TOTAL_FILE_SIZE = "TOTAL_FILE_SIZE";
    
    /**
     * Handler 메시지 맵에서 현재까지 받은 크기의 키
     */
    public static final String MSG_CURRENT_FILE_SIZE = "CURRENT_FILE_SIZE";
    
    /**
     * <pre>
     * 다운로드 결과 정보
     * DOWNLOAD_FILEINFO
     * </pre>
     *
     */
    public static class DOWNLOAD_FILEINFO {

        public DOWNLOAD_FILEINFO() {

        }
		
        /**
         * Set true only after the whole body has been written; stays false for a text/html reply.
         */
        public boolean isFileDownloadSuccess = false;
        
        /**
         * Stays "" until a name is chosen; download tests for "" to decide whether to fall back
         * from the Content-Disposition name to the URL path.
         */
        public String saveFileFullPath = "";
        
        public String contentDisposition = "";
        
        public String contentType = "";
        
        public String encoding = "";
        
        /**
         * Parsed from Content-Length; it stays 0 when the header is absent and is sent as the
         * total in every progress message.
         */
        public long fileLength = 0;
        
        public String errorMsg = "";
    }
	
    
	/**
	 * <pre>
	 * 해당 Url으로부터 파일을 다운로드하는 메소드
	 * 1) 파일 다운로드에 성공하면 파일 정보를 포함한 DOWNLOAD_FILEINFO 객체를 return한다.
	 * 2) 파일이 아닌 경우 에러메시지를 포함한 DOWNLOAD_FILEINFO 객체를 return한다.
	 * 3) 파일 다운로드에 실패한 경우에는 예외를 던진다.
	 * </pre>
	 * 
     * @return DOWNLOAD_FILEINFO
	 */
	public static DOWNLOAD_FILEINFO download(Context context, String Url, String saveFilePath, String staticFileName, Handler handler, InnThreadStopDataUtil mThreadStop) throws Exception {
		HttpClient client = null;
		HttpResponse response = null;
		HttpGet httpget = null;
		InputStream input = null;
		OutputStream output = null;

		DOWNLOAD_FILEINFO df = new DOWNLOAD_FILEINFO();
		
		try {
			// Cancellation is checked before any network or disk work; whatever checkCancel throws
			// passes through the catch block below and is rethrown.
			mThreadStop.checkCancel();
			
			// Creates the target directory, including missing parents, when it does not exist.
			File temp = new File(saveFilePath);
			if (!temp.exists()) {
			    temp.mkdirs();
			}
		
			URL url = new URL(Url);
			client = new DefaultHttpClient();
			// The client is forced to HTTP/1.0 through the protocol version parameter, and the
			// request carries a Keep-Alive header.
			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
			httpget = new HttpGet(url.toURI());
			httpget.setHeader("Connection", "Keep-Alive");
			
			// Connect host
			response = client.execute(httpget);

			if (response == null) {
			    throw new Exception("connection fail");
			}
			
			HttpEntity entity = response.getEntity();
			
			// Header names are case-insensitive (RFC 7230).
			for (Header h : response.getAllHeaders()) {
				if(D) {
					Log.i(TAG, CLASS + ", " + h.getName() + " : " + h.getValue());
				}
				if (h.getName().equalsIgnoreCase("Content-Disposition")) {
					df.contentDisposition = h.getValue();
				} else if (h.getName().equalsIgnoreCase("Content-Type")) {
					df.contentType = h.getValue();
				} else if (h.getName().equalsIgnoreCase("Content-Length")) {
					// A Content-Length that is not a number throws NumberFormatException, which
					// ends the download through the catch block.
					df.fileLength = Long.parseLong(h.getValue());
				}
			}


			// staticFileName에 "" 들어 온 경우에는 Content-Disposition 또는 요청 경로에서 파일명 추출
			// staticFileName에 값이 있다면 해당 파일명으로 저장
			if (staticFileName.equals("")){
			
				// 1) file name from Content-Disposition
				if (df.contentDisposition != null) {
					// A null result (no filename, or one that reduces to empty, "." or "..")
					// leaves the path empty so the URL fallback runs.
					String _fileName = InnWebFileDownloadUtil.getFilenameFromDisposition(df.contentDisposition);
					if (_fileName != null) {
						df.saveFileFullPath = saveFilePath + File.separator + _fileName;
					}
				}				
				
				// 2) sub path from RequestPath
				if (df.saveFileFullPath.equals("")){
					if (df.contentType != null) {
						// The type is compared whole, ignoring case, so "application/epub+zip"
						// gets ".epub" appended to the name from
						// InnFilePathUtil.GetFileNameFromPath, while the same type with parameters
						// gets no extension.
						if (df.contentType.equalsIgnoreCase("application/epub+zip")) {
							df.saveFileFullPath = saveFilePath + File.separator + InnFilePathUtil.GetFileNameFromPath(url.getPath()) + ".epub";
						} else if (df.contentType.equalsIgnoreCase("application/iebl")) {
							df.saveFileFullPath = saveFilePath + File.separator + InnFilePathUtil.GetFileNameFromPath(url.getPath()) + ".iebl";
						} else {
							df.saveFileFullPath = saveFilePath + File.separator + InnFilePathUtil.GetFileNameFromPath(url.getPath());						
						}
					} else {
						df.saveFileFullPath = saveFilePath + File.separator + InnFilePathUtil.GetFileNameFromPath(url.getPath());						
					}
				}
			} else {
			    // 실제파일명으로 파일 생성
			    df.saveFileFullPath = saveFilePath + File.separator + staticFileName;
			}
			
			// 해당 파일이 있다면 삭제
			temp = new File(df.saveFileFullPath);
			// The delete happens before the content type is checked, so a text/html reply also
			// removes a file left by an earlier download.
			if (temp.exists()) {
			    temp.delete();
			} 
			
			long total = 0;
			
			// Second cancellation check, after the path is fixed but before the body stream is
			// opened.
			mThreadStop.checkCancel();
			
			// get content
			if (entity.isChunked()) {
				input = ((HttpEntityWrapper) response.getEntity()).getContent();
			} else {
				input = entity.getContent();
			}

			// A "text/html" value, with or without parameters such as charset, is treated as an
			// error page.
			if (df.contentType.regionMatches(true, 0, "text/html", 0, 9)) {
				// The HTML body is joined line by line with the line breaks dropped; a read error
				// is ignored and keeps what was read so far.
				String result = "";
				BufferedReader rd = null;
				try{
					rd = new BufferedReader(new InputStreamReader(input));
				    String line = "";
				    while ((line = rd.readLine()) != null) {
				        result += line;
				    }
				} catch (Exception ex) {
				} finally {
					rd.close();
				}
				// text/html 응답일 경우 "]" 뒤의 에러메시지 부분 받아오기
				
				try {
					// Takes the piece between the first and second "]", removes "</DESCRIPTION>"
					// and trims: "[E01] No file</DESCRIPTION>" gives "No file". With no "]", index
					// 1 throws and the fixed fallback message is used.
					String[] errList = result.split("]");
					df.errorMsg = errList[1].replaceAll("</DESCRIPTION>", "").trim();
				} catch (Exception ex) {
					df.errorMsg = "\uc54c\uc218 \uc5c6\ub294 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. \n \ub2f4\ub2f9\uc790\uc5d0\uac8c \ubb38\uc758\ud574\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
				}
				
				// The method returns normally here with no file written, so callers must check
				// isFileDownloadSuccess.
				df.isFileDownloadSuccess = false;
				
			} else {
			    // write the output file
		        File outputFile = new File(df.saveFileFullPath);
			    // FileOutputStream creates the file or truncates it.
			    output = new FileOutputStream(outputFile);
			    byte[] data = new byte[4096];
			    long count;
			    long messagePerSize = 10 * 1024;
			    
			    // A first message with 0 bytes lets the receiver learn the total before data
			    // arrives; every progress message has what 0 and a HashMap under the two MSG_
			    // keys.
			    HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(MSG_TOTAL_FILE_SIZE, df.fileLength);
                map.put(MSG_CURRENT_FILE_SIZE, total);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = map;
                handler.sendMessage(msg);
			    
			    // Reads 4096-byte chunks until end of stream, checking for cancellation on each
			    // chunk before it is counted and written.
			    while ((count = input.read(data)) != -1) {
			        mThreadStop.checkCancel();
			        
			        total += count;
			        
			        // publishing the progress....
			        if (total > messagePerSize) {
			             // With 4096-byte reads, total reaches 12288 on the third read, passes
			             // 10240 and moves the threshold to 20480; the next message comes at
			             // 24576.
			             messagePerSize += 10 * 1024;
			            
			             HashMap<String, Object> map_re = new HashMap<String, Object>();
			             map_re.put(MSG_TOTAL_FILE_SIZE, df.fileLength);
			             map_re.put(MSG_CURRENT_FILE_SIZE, total);
		                 Message msg_re = new Message();
		                 msg_re.what = 0;
		                 msg_re.obj = map_re;
		                 handler.sendMessage(msg_re);
			        }
			        
			        output.write(data, 0, (int) count);
			    }
			    
			    // The final message carries the full byte count even if the last threshold was not
			    // crossed.
			    HashMap<String, Object> map_final = new HashMap<String, Object>();
                map_final.put(MSG_TOTAL_FILE_SIZE, df.fileLength);
                map_final.put(MSG_CURRENT_FILE_SIZE, total);
                Message msg_final = new Message();
                msg_final.what = 0;
                msg_final.obj = map_final;
                handler.sendMessage(msg_final);			    
			    
				df.isFileDownloadSuccess = true;
			}
		} catch (Exception e) {
			// The fallback message is stored and the exception logged, then rethrown, so the
			// caller gets the exception rather than df.
			df.errorMsg = "\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
			Log.e(TAG, CLASS + ", FileDownload Exception :" + e);
			df.isFileDownloadSuccess = false;
			
			throw e;
			
		} finally {
			// Output is flushed and closed before input, and the connection manager shuts down
			// last; close failures are only printed.
			if (output != null)
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return df;
	}

	
    /**
     * <pre>
     * response의 content-disposition으로부터 파일명 추출
     * </pre>
     * 
     * @return String
     */
	private static String getFilenameFromDisposition(String disp) {
		String s = null;

		if (disp != null) {
			// This pattern reads only the character after "filename=" to learn whether the value
			// is quoted.
			Pattern p1 = Pattern.compile("filename=(.)");
			Matcher m1 = p1.matcher(disp);

			if (m1.find()) {
				if (m1.groupCount() >= 1) {
					String delim = m1.group(1);
					Pattern p2;
					// A quoted value runs to the matching quote, so spaces survive: filename="a
					// b.epub" gives "a b.epub". An unquoted value stops at the first space:
					// filename=x.pdf gives "x.pdf".
					if ("'".equals(delim) || "\"".equals(delim))
						p2 = Pattern.compile("filename=" + delim
								+ "([^" + delim + "]*)" + delim);
					else
						p2 = Pattern.compile("filename=([^ ]*)( .*)?$");

					Matcher m2 = p2.matcher(disp);
					if (m2.find()) {
						if (m2.groupCount() >= 1) {
							s = m2.group(1);
						}
					}
				}
			}
		}
		// Cutting at the last '/' or '\' turns "dir/sub\f.txt" into "f.txt"; an empty, "." or ".."
		// result becomes null.
		if (s != null) {
			// 디렉터리 부분은 제외하고 파일명만 사용
			s = s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
			if (s.length() == 0 || ".".equals(s) || "..".equals(s)) {
				s = null;
			}
		}
		return s;
	}
}
