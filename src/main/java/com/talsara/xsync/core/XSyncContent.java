/*
 * Reads an xsync file's header and then its license from one stream, and works out where the
 * ciphered data starts. It then builds XSyncInputStream or XSyncRandomAccess objects from the
 * file, the license's getCek value and the header's offsets and cipher mode. With no file it runs
 * in buffer-based mode, where the header and license come from setHeader and setLicense followed
 * by another initialize call, or the header alone comes from setDrmInfo. xSyncHeader,
 * xSyncLicense, cipherOffset and drmInfoInitialized are shared by the accessors, most of which
 * dereference the header or license directly and so need one of these setups first.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class XSyncContent {

	public static final int MAX_DEVICE_KEY_SIZE = 32;

	private File drmFile = null;
	private String deviceKey = null;
	private XSyncHeader xSyncHeader = null;
	private XSyncLicense xSyncLicense = null;
	private SimpleLogger log = SimpleLogger.getInstance();
	/**
	 * Byte position where the ciphered data starts: header size plus license block size in file
	 * mode, 0 otherwise.
	 */
	private int cipherOffset = 0;
	private boolean antiRollbackTime = true;
	private boolean bufferBasedMode = false;
	/**
	 * Checked by getRandomAccess; set by initialize and setDrmInfo.
	 */
	private boolean drmInfoInitialized = false;
	private int cipherRunningMode;
	
	public static int initializeKeyObj(String deviceKey, int num)throws XSyncException {
		return -1;	
	}
	
	public static int uninitializeKeyObj() {
		return -1;
	}
	
	public boolean isBufferBasedMode() {
		return bufferBasedMode;
	}

	private void setBufferBasedMode(boolean bufferBasedMode) {
		this.bufferBasedMode = bufferBasedMode;
	}

	/**
	 * Defaults to RUNNING_JAVA; the mode is stored for setDrmInfo and for the objects created
	 * later.
	 */
	public XSyncContent(File drmFile, String deviceKey) throws XSyncException {
		this(drmFile, deviceKey, XSyncCipher.RUNNING_JAVA);
	}	
	public XSyncContent(File drmFile, String deviceKey, int cipherRunningMode) throws XSyncException {
		this.drmFile = drmFile;
		this.deviceKey = deviceKey;
		this.cipherRunningMode = cipherRunningMode;

		// 일단 디버그용으로..
		log.setLevel(0);
		
		// A null file is the only way into buffer-based mode.
		if (drmFile == null) {
			log.debug(this, "Buffer-based Mode :: ON");
			bufferBasedMode = true;
		} else {
			log.debug(this, "DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
			log.debug(this, "Buffer-based Mode :: OFF");
			setBufferBasedMode(false);
		}
		// Runs at once, so file parsing errors surface from the constructor; in buffer mode the
		// header and license are still null here, which leaves drmInfoInitialized false.
		initialize();
	}

	public void initialize() throws XSyncException {

		InputStream fileIs = null;
		InputStream bufferedIs = null;

		try {
			// Buffer mode reads nothing; it marks the info initialized, with cipherOffset 0, only
			// when setHeader and setLicense have both been called beforehand.
			if (true == bufferBasedMode) {
				// Buffer Based Mode
				if (xSyncHeader != null && xSyncLicense != null) {
					if (xSyncHeader.isXsyncFile() && xSyncHeader.isSupportedVersion()) {
						cipherOffset = 0;
					}
					drmInfoInitialized = true;
					return;
				}

				drmInfoInitialized = false;
				return;
			}

			if (drmFile == null)
				throw new XSyncException(2147942487L, "drmFile is null.");

			// File.length() is 0 for a missing file as well as for an empty one.
			if (drmFile.length() == 0L)
				throw new XSyncException(2147942487L, "drm file doesn not exist or empty. - " + drmFile.getAbsolutePath());

			if (deviceKey == null)
				throw new XSyncException(2147942487L, "device key is null.");

			// One buffered stream is shared so that the license is read from the bytes right after
			// the header; the two reads must stay in this order.
			fileIs = new FileInputStream(drmFile);
			bufferedIs = new BufferedInputStream(fileIs);

			log.debug(this, "START INITIALIZE DRM FILE :: [" + drmFile.getAbsolutePath() + "]");

			// The header is read with RUNNING_JAVA and the license with RUNNING_NATIVE, whatever
			// cipherRunningMode holds.
			xSyncHeader = new XSyncHeader(bufferedIs, deviceKey, XSyncCipher.RUNNING_JAVA);

			// For a non-xsync or unsupported file, the license stays null and cipherOffset stays
			// 0, yet the info is still marked initialized; later accessors stop at
			// checkXSyncVersion.
			if (xSyncHeader.isXsyncFile() && xSyncHeader.isSupportedVersion()) {
				xSyncLicense = new XSyncLicense(bufferedIs, deviceKey, XSyncCipher.RUNNING_NATIVE);
				// Example: a 64-byte header and a 256-byte license block put the ciphered data at
				// byte 320.
				cipherOffset = xSyncHeader.getHeaderSize() + xSyncLicense.getLicenseBlockSize();
			}
			drmInfoInitialized = true;
		} catch (NullPointerException ex) {
			if(!ex.equals(drmFile)) {
				log.error(this, "[Err null pointer exception ]");
				throw ex;
			} else {
				log.error(this, "[Buffer Based - no src DRM File ]");
			}
		} catch (XSyncException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as an I/O error, is wrapped in an XSyncException with the
			// cause attached.
			throw new XSyncException(2147500037L, "xsync initialize error.", ex);
		} finally {
			// Runs on every path, including buffer mode's early returns.
			Util.close(bufferedIs);
			Util.close(fileIs);
		}
	}

	public void setHeader(XSyncHeader header) {
		xSyncHeader = header;
	}

	public void setLicense(XSyncLicense license) {
		xSyncLicense = license;
	}

	/**
	 * Parses only a header, with the stored running mode, and never sets a license; it returns
	 * true or throws, clearing the initialized flag on failure.
	 */
	public boolean setDrmInfo(InputStream infoData) throws XSyncException {
		boolean retval = false;

		try {
			xSyncHeader = new XSyncHeader(infoData, deviceKey, cipherRunningMode );
		} catch (XSyncException ex) {
			drmInfoInitialized = false;
			throw ex;
		}

		drmInfoInitialized = true;
		retval = true;
		return retval;
	}

	public boolean setDrmInfo(byte[] infoData) throws XSyncException {
		boolean retval = false;
		ByteArrayInputStream ips = new ByteArrayInputStream(infoData);

		try {
			xSyncHeader = new XSyncHeader(ips, deviceKey, cipherRunningMode);
		} catch (XSyncException ex) {
			drmInfoInitialized = false;
			throw ex;
		}

		drmInfoInitialized = true;
		retval = true;
		return retval;
	}

	public InputStream getInputStream(Context mbsContext) throws XSyncException {
		return getInputStream(new Date(), mbsContext);
	}

	/**
	 * Order: null date check, header checks, license check against nowDate, then stream creation.
	 */
	public InputStream getInputStream(Date nowDate, Context mbsContext) throws XSyncException {

		if (nowDate == null)
			throw new XSyncException(2147500037L, "now date value is null.");

		checkXSyncVersion();
		xSyncLicense.usable(nowDate);

		return new XSyncInputStream(drmFile, xSyncLicense.getCek(), cipherOffset,
									xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(), cipherRunningMode );
	}

	public XSyncRandomAccess getRandomAccessFile(Context mbsContext) throws XSyncException {
		return getRandomAccess(new Date(),mbsContext);
	}
	
	/**
	 * Returns null instead of throwing when either part is missing.
	 */
	public XSyncRandomAccess getRandomAccess(Context mbsContext) throws XSyncException {		
		if ( xSyncHeader != null && xSyncLicense != null ) 	
			return getRandomAccess(new Date(),mbsContext);
		
		return null;
	}

	public XSyncRandomAccess getRandomAccessFile(Date nowDate, Context mbsContext) throws XSyncException {
		return getRandomAccess(nowDate,mbsContext);
	}
	
	public XSyncRandomAccess getRandomAccess(Date nowDate, Context mbsContext) throws XSyncException {

		if (nowDate == null)
			throw new XSyncException(2147500037L, "now date value is null.");

		if (! isDrmInfoInitialized())
			throw new XSyncException(2147795203L, "drm info hasn't been initialized.");

		checkXSyncVersion();

		xSyncLicense.usable(nowDate);
		
		return new XSyncRandomAccess(drmFile, xSyncLicense.getCek(), cipherOffset,
									 xSyncHeader.getSkipOffset(), xSyncHeader.getCipherMode(), cipherRunningMode);
	}

	/**
	 * Needs a header; a non-xsync header and an unsupported version raise separate error codes,
	 * and the second message names the file's version.
	 */
	private void checkXSyncVersion() throws XSyncException {
		if (!xSyncHeader.isXsyncFile())
			throw new XSyncException(2147795713L, "not xsync file");

		if (!xSyncHeader.isSupportedVersion())
			throw new XSyncException(2147795714L, "not supported xsync version file."
					+ " Xsync [" + "02.00.01.00" + "]" + " Input XSync File [" + xSyncHeader.getVersion() + "]");
	}

	/**
	 * Needs a header from initialize, setHeader or setDrmInfo.
	 */
	public boolean isXSyncFile() {
		return xSyncHeader.isXsyncFile();
	}

	public boolean isSupportedVersion() {
		return xSyncHeader.isSupportedVersion();
	}

	/**
	 * Checks only the xsync marker, so the version of an unsupported file can still be read.
	 */
	public String getVersion() throws XSyncException {
		if (!xSyncHeader.isXsyncFile())
			throw new XSyncException(2147795713L, "not xsync file");

		return xSyncHeader.getVersion();
	}

	public String getMetaData() throws XSyncException {
		checkXSyncVersion();
		return xSyncHeader.getMeta();
	}
	
	public boolean isDrmInfoInitialized() {
		return drmInfoInitialized;
	}

	/**
	 * The header checks run first because the license is read only for supported files.
	 */
	public List<Permission> copyPermission() throws XSyncException {
		checkXSyncVersion();
		return xSyncLicense.copyPermission();
	}

	public int getCipherRunningMode() {
		return cipherRunningMode;
	}

	private void setCipherRunningMode(int cipherRunningMode) {
		this.cipherRunningMode = cipherRunningMode;
	}
	
	public boolean isAntiRollbackTime() {
		return antiRollbackTime;
	}

	public void setAntiRollbackTime(boolean antiRollbackTime) {
		this.antiRollbackTime = antiRollbackTime;
	}	
	
	public File getDrmFile() {
		return this.drmFile;
	}
	
	/**
	 * These package-level accessors need a license to have been set.
	 */
	byte[] getRawEncLicense(){
		return xSyncLicense.getRawEncLicense();
	}
	
	String getDeviceKey(){
		return deviceKey;
	}
	
	byte[] getCek(){
		return xSyncLicense.getCek();
	}
	
	public String getDomainName() {
		return xSyncHeader.getDomainName();
	}

}
