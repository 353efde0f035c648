package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the XSync file header reader. The real header layout is not in the tree; this one
 * reads, from the start of the stream:
 * the ASCII mark "XSYNC", the 11-byte ASCII version ("02.00.01.00" is supported), one byte cipher
 * mode (0: 64 bytes ciphered per 512-byte block, 1: the whole block), a 4-byte little-endian skip
 * offset, then the meta text and the domain name, each as a 2-byte little-endian length and
 * UTF-8 bytes. It stops right after the header, where the licence section begins. A stream
 * without the mark is not an XSync file and is read no further.
 */
public class XSyncHeader {

	private static final String MARK = "XSYNC";
	private static final String SUPPORTED_VERSION = "02.00.01.00";

	private boolean xsyncFile = false;
	private String version = "";
	private byte cipherMode = 0;
	private int skipOffset = 0;
	private String meta = "";
	private String domainName = "";
	private int headerSize = 0;

	public XSyncHeader(InputStream is, String deviceKey, int cipherRunningMode) throws XSyncException {
		try {
			DataInputStream in = new DataInputStream(is);
			byte[] mark = new byte[MARK.length()];
			in.readFully(mark);
			if (!MARK.equals(new String(mark, "US-ASCII")))
				return;
			xsyncFile = true;

			byte[] ver = new byte[SUPPORTED_VERSION.length()];
			in.readFully(ver);
			version = new String(ver, "US-ASCII");
			cipherMode = in.readByte();
			skipOffset = readLittleEndian(in, 4);
			meta = readText(in);
			domainName = readText(in);
			headerSize = mark.length + ver.length + 1 + 4 + 2 + meta.getBytes("UTF-8").length + 2 + domainName.getBytes("UTF-8").length;
		} catch (IOException e) {
			throw new XSyncException(2147795713L, "xsync header read error.", e);
		}
	}

	private static int readLittleEndian(DataInputStream in, int size) throws IOException {
		int v = 0;
		for (int i = 0; i < size; i++) {
			v |= (in.readUnsignedByte() << (8 * i));
		}
		return v;
	}

	private static String readText(DataInputStream in) throws IOException {
		byte[] b = new byte[readLittleEndian(in, 2)];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	public boolean isXsyncFile() {
		return xsyncFile;
	}

	public boolean isSupportedVersion() {
		return SUPPORTED_VERSION.equals(version);
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public int getSkipOffset() {
		return skipOffset;
	}

	public byte getCipherMode() {
		return cipherMode;
	}

	public String getVersion() {
		return version;
	}

	public String getMeta() {
		return meta;
	}

	public String getDomainName() {
		return domainName;
	}
}
