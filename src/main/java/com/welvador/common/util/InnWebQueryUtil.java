/*
 * Sends form POST requests with Apache HttpClient and either returns the response body as a string
 * (getString) or streams it into a file (getFile). Both methods create a fresh DefaultHttpClient
 * per call, send the optional name-value list as a URL-encoded form entity, read the body in
 * 4096-byte chunks and shut the connection manager down in a finally block. Success comes back in
 * an InnWebQueryRtn, while every failure is rethrown, so a returned object always has
 * isHttpSuccess true.
 */
package com.welvador.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;

public class InnWebQueryUtil {
    /**
     * <pre>
     * POST 요청 결과
     * </pre>
     *
     */
    public static class InnWebQueryRtn {
        public InnWebQueryRtn() {

        }

        /**
         * Set true once the body has been read to its end; the status code is not consulted.
         */
        public boolean isHttpSuccess = false;
        
        /**
         * http response string
         */
        public String strHTML = "";
    }
    
    /**
     * Fixed name-value pair that can be placed in the namesPost list of either method.
     */
    public static class InnPostNameValuePair implements NameValuePair {
    	private String name;
    	private String value;

    	public InnPostNameValuePair(String name, String value) {
    		this.name = name;
    		this.value = value;
    	}
    	
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
    	
    }
	
	/**
	 * <pre>
	 * POST 방식으로 해당 url주소로 접속 
	 * 연결 성공시 응답 문자열 반환
	 * </pre>
	 * 
     * @return InnWebQueryRtn
	 */
	public static InnWebQueryRtn getString(String url, List<NameValuePair> namesPost) throws Exception {
		InnWebQueryRtn innWebQueryRtn = null;
		
		HttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		InputStream input = null;
		ByteArrayOutputStream output = null;
		
		try {
		    try {
		        httpclient = new DefaultHttpClient();
		    } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
		    }

	        try {
			    httppost = new HttpPost(url);

			    // A null list sends the POST with no body.
			    if(namesPost != null) {
				    httppost.setEntity(new UrlEncodedFormEntity(namesPost));
			    }
				
				// Connect host
				response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				
				// get content
				if (entity.isChunked()) {
					input = ((HttpEntityWrapper) response.getEntity()).getContent();
				} else {
					input = entity.getContent();
				}
				
			    output = new ByteArrayOutputStream();
			    byte[] data = new byte[4096];
			    long count;
			    long	total = 0;
			    
			    // The whole body is held in memory before it is turned into a string.
			    while ((count = input.read(data)) != -1) {
			        total += count;
			        output.write(data, 0, (int) count);
			    }
			
			    output.flush();
			    
	            innWebQueryRtn = new InnWebQueryRtn();
	            innWebQueryRtn.isHttpSuccess = true;
	            // toString decodes the bytes with the platform default charset, not the charset
	            // named in Content-Type.
	            innWebQueryRtn.strHTML = output.toString();			    

	        } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        } finally {
        		// The streams close before the connection manager shuts down; an IOException from
        		// these closes leaves the method from the finally block.
        		if (output != null) {
        		    output.close();
        		}
        		if (input != null) {
        			input.close();
        		}			    
        		if (httpclient != null) {
        			httpclient.getConnectionManager().shutdown();
        		}
	        }
		} catch (Exception e) {
		    throw e;
		}
		return innWebQueryRtn;
	}	

    /**
     * <pre>
     * POST 방식으로 해당 url주소로 접속 
     * 응답 내용을 saveFileFullPath 파일로 저장
     * </pre>
     * 
     * @return InnWebQueryRtn
     */
    public static InnWebQueryRtn getFile(String Url, List<NameValuePair> namesPost, String saveFileFullPath) throws Exception {
    	
		HttpClient client = null;
		HttpResponse response = null;
		HttpPost httpget = null;
		InputStream input = null;
		OutputStream output = null;
		
        InnWebQueryRtn innWebQueryRtn = null;
        
        try {
    		URL url = new URL(Url);
    		try {
    			client = new DefaultHttpClient();
    			// getFile forces HTTP/1.0 and sends a Keep-Alive header; getString does neither.
    			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
    			httpget = new HttpPost(url.toURI());
    			
    		    if(namesPost != null) {
    			    httpget.setEntity(new UrlEncodedFormEntity(namesPost));
    		    }
    			
    			httpget.setHeader("Connection", "Keep-Alive");
    			
    			// Connect host
    			response = client.execute(httpget);
    
    			if (response == null) {
    			    throw new Exception("connection fail");
    			}
    			
    			HttpEntity entity = response.getEntity();
    			
    			long fileLength = 0;
    			
    			for (Header h : response.getAllHeaders()) {
    				// Header names are matched with exact case, so only "Content-Length" spelled
    				// that way is parsed, and a non-numeric value throws NumberFormatException to
    				// the caller.
    				if (h.getName().equals("Content-Type")) {
    					h.getValue();
    				} else if (h.getName().equals("Content-Length")) {
    					fileLength = Long.parseLong(h.getValue());
    				}
    			}
    
    			if (entity.isChunked()) {
    				input = ((HttpEntityWrapper) response.getEntity()).getContent();
    			} else {
    				input = entity.getContent();
    			}
                
            	// write the output file
        	    output = new FileOutputStream(saveFileFullPath);
        	    
        	    byte[] data = new byte[4096];
        	    long count;
        	    long	total = 0;
        	 
        	    while ((count = input.read(data)) != -1) {
        	        total += count;
        	        
    	            output.write(data, 0, (int) count);
        	            
        	    }
        	    
        	    innWebQueryRtn = new InnWebQueryRtn();
                innWebQueryRtn.isHttpSuccess = true;
                // For file results strHTML stays empty, and the content exists only in the file.
                innWebQueryRtn.strHTML = "";
    		} catch (Exception e) {
    		    throw e;
    		}
        } catch (Exception e) {
            throw e;
        } finally {
        	// Unlike getString, failures while closing are printed here and not thrown.
        	if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
        }
        
		return innWebQueryRtn;
    }
}
