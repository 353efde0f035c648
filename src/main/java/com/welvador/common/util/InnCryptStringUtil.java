/*
 * Encrypts and decrypts strings with AES in CBC mode, and unpacks a Base64 license blob with DES
 * into an XmlDom. For the AES pair, both key and initial vector are derived from the passphrase
 * alone, so decrypt reverses encrypt only when given the same passphrase.
 */
package com.welvador.common.util;

import android.util.Base64;

import com.androidquery.util.XmlDom;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InnCryptStringUtil{
	private static final String algorithm 		= "AES";
    private static final String TRANSFORM 		= "AES/CBC/PKCS5Padding";
    private static final String MSGDIGEST 		= "MD5";
    private static final String ENCODING 		= "UTF8";

    public static String encrypt(String encryptKey, String data) throws Exception {

    	// The plaintext uses the platform default charset, and decrypt rebuilds the string the
    	// same way; the passphrase is always read as UTF-8.
    	byte[] arrData = (byte[]) data.getBytes();
        Cipher rijndael = Cipher.getInstance(TRANSFORM);
        MessageDigest md5 = MessageDigest.getInstance(MSGDIGEST);

        // An MD5 digest is 16 bytes, so the key is AES-128 and matches the 16-byte block size
        // needed for the vector.
        SecretKeySpec key = new SecretKeySpec(md5.digest(encryptKey.getBytes(ENCODING)), algorithm);
        IvParameterSpec initalVector = new IvParameterSpec(md5.digest(encryptKey.getBytes(ENCODING)));
        
	    rijndael.init(Cipher.ENCRYPT_MODE, key, initalVector);
	    byte[] result = rijndael.doFinal(arrData);

	    // The ciphertext is returned as text through InnBase64, and decrypt expects that same
	    // encoding. PKCS5 padding makes the ciphertext a whole number of 16-byte blocks.
	    return InnBase64.encode(result);
    }
    
  public static String decrypt(String encryptKey, String data) throws Exception {

    	byte[] encrypted = (byte[]) InnBase64.decode(data);

        Cipher rijndael = Cipher.getInstance(TRANSFORM);
        MessageDigest md5 = MessageDigest.getInstance(MSGDIGEST);

        SecretKeySpec key = new SecretKeySpec(md5.digest(encryptKey.getBytes(ENCODING)), algorithm);
        IvParameterSpec initalVector = new IvParameterSpec(md5.digest(encryptKey.getBytes(ENCODING)));        

	    rijndael.init(Cipher.DECRYPT_MODE, key, initalVector);
	    byte[] result = rijndael.doFinal(encrypted);

	    return new String(result);
    }
	
	/**
	 * Unwraps a license in three layers: Base64 text is decoded to bytes, the bytes are decrypted
	 * with single DES in CBC mode, and the plaintext, itself Base64, is decoded again and parsed
	 * as XML.
	 */
	public static XmlDom decrypt(String license) throws Exception {

	   // placeholder DES key
	   byte []szKey = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	    List<String> src = new ArrayList();
	      
	    // placeholder DES IV
	    byte []decrypt = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	    
	    SecretKeySpec skeySpec = new SecretKeySpec(szKey, "DES");
	     
	    IvParameterSpec ivSpec = new IvParameterSpec(decrypt);
	   

	    byte []tmpbuf = Base64.decode(license,Base64.DEFAULT);
	    Cipher cipher = null;
	    try {
			// With NoPadding the decoded license must be a whole number of 8-byte DES blocks, and
			// nothing is stripped from the decrypted output.
			cipher = Cipher.getInstance("DES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		}
	    
	    
	    
		try {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
		}
		byte []decrypted = null;

		try {
			decrypted = cipher.doFinal(tmpbuf);
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		}
			
		byte[] buf = Base64.decode(decrypted,0);
		XmlDom resultDom = new XmlDom(buf);
		return resultDom;
	}

}
