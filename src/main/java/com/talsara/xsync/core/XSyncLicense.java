/*
 * Reads and decodes a license block, which is a 4-byte length prefix followed by that many
 * enciphered bytes. The bytes are deciphered with a key generated from the device key and parsed
 * as an euc-kr XML document. Its hex PACKKEY element becomes the content key returned by getCek,
 * while LicenseInfo built from the same document backs the date and count checks in usable.
 * Callers either pass a stream to a constructor, or call parseLicenseSign and then
 * retriveLicenseFromEncodedData, since the second checks the size set by the first.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

public class XSyncLicense {
	public static final int licenseSectionSize = 4;
	private String license = null;
	private int licenseSize = 0;
	private byte[] cek = null;
	private LicenseInfo licenseInfo = null;
	private byte[] rawEncLicense = null;

	private boolean licenseChecked = false;

	public XSyncLicense() {
	}

	public XSyncLicense(InputStream is, String deviceKey) throws XSyncException {
		// Stream parsing defaults to running mode 0, whereas the two-argument
		// retriveLicenseFromEncodedData uses 1.
		parseLicense(is, deviceKey, 0);
	}

	public XSyncLicense(InputStream is, String deviceKey, int cipherRunningMode) throws XSyncException {
		parseLicense(is, deviceKey, cipherRunningMode);
	}

	/**
	 * Converts the first four bytes with Util.byteToLittleEndian and stores the result in
	 * licenseSize; fewer than four bytes makes ByteBuffer.get throw.
	 */
	public int parseLicenseSign(byte[] licSectionByteArray) {
		ByteBuffer licSectionBuffer = ByteBuffer.wrap(licSectionByteArray);

		byte[] licSectionSizeBuf = new byte[4];
		licSectionBuffer.get(licSectionSizeBuf, 0, 4);
		licenseSize = (int) Util.byteToLittleEndian(licSectionSizeBuf);
		return licenseSize;
	}

	public boolean retriveLicenseFromEncodedData(byte[] licenseByte, String deviceKey)
			throws UnsupportedEncodingException, XSyncException {
		return retriveLicenseFromEncodedData(licenseByte, deviceKey, 1);
	}

	/**
	 * Relies on licenseSize from parseLicenseSign and rejects a negative value or one larger than
	 * the array. The enciphered bytes are copied to rawEncLicense before the cipher runs in place
	 * over the whole licenseByte array.
	 */
	public boolean retriveLicenseFromEncodedData(byte[] licenseByte, String deviceKey, int cipherRunningMode)
			throws UnsupportedEncodingException, XSyncException {
		SimpleLogger log = SimpleLogger.getInstance();
		if (licenseSize < 0 || licenseSize > licenseByte.length) {
			throw new XSyncException(2147500037L, "license size exceeds license data.");
		}
		rawEncLicense = new byte[licenseSize];
		for (int i = 0; i < rawEncLicense.length; i++) {
			rawEncLicense[i] = licenseByte[i];
		}
		KeyGenerator keyGenerator = new KeyGenerator();
		byte[] licenseKey = keyGenerator.generateKey(deviceKey.getBytes());
		XSyncCipher.cipher(new XSyncCipherState(licenseKey).getState(), licenseByte.length, 0, licenseByte,
				cipherRunningMode);
		// Decodes as euc-kr, round-trips through the platform default charset, and trims
		// surrounding whitespace.
		license = new String(new String(licenseByte, "euc-kr").getBytes()).trim();
		// Quotes the bare TYPE value so the text parses as XML.
		license = license.replaceAll("TYPE=NORMAL", "TYPE=\"NORMAL\"");
		// The declaration tells the parser to decode the euc-kr bytes produced below.
		license = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + license;

		Document doc = XMLUtil.generateLicenseDoc(license.getBytes("euc-kr"));

		String strCek = XMLUtil.getElementValue(doc.getDocumentElement(), "PACKKEY");
		// A missing or blank PACKKEY throws instead of leaving cek null.
		if ((strCek == null) || (strCek.trim().length() == 0)) {
			throw new XSyncException(2147796481L, "not exists cek in license.");
		}

		this.cek = Util.parseHexaString(strCek);
		log.debug(this, "cek extract done.");

		licenseInfo = new LicenseInfo(doc);

		log.info(this, "***** XSYNC LICENSE PARSING DONE *****");
		licenseChecked = true;
		return licenseChecked;
	}

	/**
	 * The body is read only for a positive length; zero or a negative value leaves the object
	 * unparsed with cek null. XSyncException passes through unchanged, and other failures are
	 * wrapped.
	 */
	private void parseLicense(InputStream is, String deviceKey, int cipherRunningMode) throws XSyncException {
		byte[] buf4 = new byte[4];
		try {
			is.read(buf4);
			int licenseSize = parseLicenseSign(buf4);
			if (licenseSize > 0) {
				byte[] licenseByte = readLicenseBytes(is, licenseSize);
				this.retriveLicenseFromEncodedData(licenseByte, deviceKey, cipherRunningMode);
			}
		} catch (IOException e) {
			throw new XSyncException(2147500037L, "license read error.", e);
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147500037L, "license parsing error.", e);
		}
	}

	/**
	 * Collects exactly size bytes in chunks of at most 8192, looping because read may return
	 * fewer. A stream that ends first throws EOFException; for example, 20000 bytes take at least
	 * three reads.
	 */
	private static byte[] readLicenseBytes(InputStream is, int size) throws IOException {
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException("license data is truncated.");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public int getLicenseBlockSize() {
		// Includes the 4-byte length prefix.
		return licenseSize + 4;
	}

	byte[] getCek() {
		return cek;
	}

	/**
	 * With a SUBSCRIPTION permission, the date must not precede its begin date or follow its end
	 * date, and either bound may be absent. Without one, only a COUNT permission whose count is -1
	 * passes. Needs licenseInfo, so a successful parse must come first.
	 */
	protected void usable(Date date) throws XSyncException {
		Permission count = licenseInfo.getPermission("COUNT");
		Permission subscription = licenseInfo.getPermission("SUBSCRIPTION");
		if (subscription != null) {
			Date beginDate = subscription.getBeginDate();
			Date endDate = subscription.getEndDate();
			if ((beginDate != null) && (beginDate.getTime() > date.getTime())) {
				throw new XSyncException(2147796738L,
						"license not yet valid. begin date(" + beginDate + ")");
			}

			if ((endDate != null) && (endDate.getTime() < date.getTime()))
				throw new XSyncException(2147796482L, "license expired. end date(" + endDate + ")");
		} else {
			if ((count != null) && (count.getCount() == -1))
				return;
			throw new XSyncException(2147796482L, "license expired. not exists subscription permission.");
		}
	}

	protected List<Permission> copyPermission() {
		return licenseInfo.copyPermission();
	}

	byte[] getRawEncLicense() {
		return rawEncLicense;
	}
}
