/*
 * Gives random access to an enciphered region by working in whole 512-byte blocks. read maps the
 * current position to a range of blocks, has makeBuffer seek, read and decipher each one, gathers
 * them in baos and copies out the requested slice. With a null file it runs in buffer mode, taking
 * bytes from the caller's array and writing the deciphered bytes back. In that mode length reports
 * -1 and seek accepts only block boundaries. Positions count from cipherOffset, so 0 is the first
 * byte after the header.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class XSyncRandomAccess {
	private int cipherOffset = 0;
	private int cipherSkipOffset = 0;
	private long pos = 0L;
	/**
	 * Set to -1 when running in buffer mode.
	 */
	private long totalCipherSize = 0L;
	private RandomAccessFile raf = null;
	private XSyncCipherState rc4sd = null;
	/**
	 * Reused by every read and reset at the start of each one.
	 */
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();

	private int cipherSize = 64;
	private final int CIPHER_BLOCK_SIZE = 512;

	private int cipherRunningMode = 0;

	private boolean bufferMode = false;

	private long decryptionTime = 0;

	private long beginTime = 0L;

	public long getDecryptionTime() {
		return decryptionTime;
	}

	XSyncRandomAccess(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode,
			int cipherRunningMode) throws XSyncException {
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}

	private void init(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode,
			int cipherRunningMode) throws XSyncException {
		this.cipherOffset = cipherOffset;
		this.cipherSkipOffset = cipherSkipOffset;
		this.cipherRunningMode = cipherRunningMode;
		setCipherSize(cipherMode);

		if (drmFile == null) {
			bufferMode = true;
			totalCipherSize = -1L;
			raf = null;
		} else {
			bufferMode = false;
			if (!drmFile.exists()) {
				throw new XSyncException(2147680258L, "drm file does not exist.");
			}

			this.totalCipherSize = (drmFile.length() - cipherOffset);

			try {
				raf = new RandomAccessFile(drmFile, "r");
			} catch (FileNotFoundException e) {
				throw new XSyncException(2147680258L, "drm file is null.");
			}
		}
		// Cipher state exists only in running mode 1, which also requires a content key.
		if (1 == cipherRunningMode)
			if (cek == null) {
				throw new XSyncException(2147500037L, "content cek is null.");
			} else
				rc4sd = new XSyncCipherState(cek);
	}

	/**
	 * Derives the skip count and start offset from cipherSkipOffset on every call; for example,
	 * 1300 gives 2 and 276. In buffer mode it only moves pos to the block start and treats buf as
	 * full. Otherwise it reads the block at cipherOffset + 512 × blockPos.
	 */
	private int makeBuffer(byte[] buf, long blockPos, boolean bufferMode) throws XSyncException {
		long cipherSkipBlock = cipherSkipOffset / CIPHER_BLOCK_SIZE;
		int cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;
		try {
			int readNum;
			if (true == bufferMode) {
				seek(CIPHER_BLOCK_SIZE * blockPos);
				readNum = buf.length;
			} else {
				raf.seek(cipherOffset + CIPHER_BLOCK_SIZE * blockPos);
				readNum = raf.read(buf);
			}

			// Blocks before the skip count are returned as read; later ones are deciphered in
			// place.
			if (cipherSkipBlock - blockPos <= 0L) {
				this.beginTime = System.currentTimeMillis();
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, buf, cipherRunningMode);

				rc4sd.reset();
				this.decryptionTime += System.currentTimeMillis() - this.beginTime;
			}

			return readNum;
		} catch (Exception e) {
			throw new XSyncException(2147795969L, "xsync content decryption error.", e);
		}
	}

	void setCipherSize(byte cipherMode) throws XSyncException {
		if (cipherMode == 0)
			cipherSize = 64;
		else if (cipherMode == 1)
			cipherSize = 512;
		else
			throw new XSyncException(2147795969L, "invalid cipher mode");
	}

	/**
	 * Changes the running mode passed to the cipher and checked by skipBytes; cipherSize is left
	 * unchanged.
	 */
	public void setCipherMode(int cipherMode) throws XSyncException {
		cipherRunningMode = cipherMode;
	}

	public long getFilePointer() throws XSyncException {
		return pos;
	}

	public long length() throws XSyncException {
		return totalCipherSize;
	}

	public int read() throws XSyncException {
		byte[] b = new byte[1];
		if (read(b, 0, 1) <= 0)
			return -1;
		return b[0] & 0xFF;
	}

	public int read(byte[] b) throws XSyncException {
		return read(b, 0, b.length);
	}

	/**
	 * In file mode, len is clamped to the bytes left. In buffer mode, len is taken as given and -1
	 * is returned only when pos equals totalCipherSize. In file mode at the end, readCount is 0
	 * and the call returns 0, which read() turns into -1.
	 */
	public int read(byte[] b, int off, int len) throws XSyncException {
		boolean bufferMode;
		int readCount;
		if (raf == null) {
			bufferMode = true;
			if (pos == totalCipherSize)
				return -1;
			readCount = len;
		} else {
			bufferMode = false;
			if (totalCipherSize - pos < len)
				readCount = (int) (totalCipherSize - pos);
			else {
				readCount = len;
			}
		}
		byte[] buf = new byte[CIPHER_BLOCK_SIZE];

		long beginBlock = pos / CIPHER_BLOCK_SIZE;

		long endBlock = (pos + readCount) / CIPHER_BLOCK_SIZE;
		// An end exactly on a boundary would otherwise pull in one extra block. Example: pos 500
		// and readCount 600 give blocks 0 to 1100/512 = 2, so three blocks are deciphered and
		// bytes 500..1099 are copied back.
		if ((pos + readCount) % CIPHER_BLOCK_SIZE == 0L) {
			endBlock -= 1L;
		}
		long blockCount = 1L + endBlock - beginBlock;
		long startPos = pos;
		try {
			int decBlockSize = (int) blockCount;
			int crrIdx = 0;
			baos.reset();
			for (int i = 0; i < decBlockSize; i++) {
				if (true == bufferMode)
					for (int ii = (i == 0) ? (int) (startPos % CIPHER_BLOCK_SIZE) : 0; (ii < CIPHER_BLOCK_SIZE) && (crrIdx < readCount); ii++) {
						buf[ii] = b[off + (crrIdx++)];
					}
				makeBuffer(buf, i + beginBlock, bufferMode);
				baos.write(buf);
			}
		} catch (IOException e) {
			throw new XSyncException(2147795969L, "can not write byte array outputstream.", e);
		}
		byte[] decByteArray = baos.toByteArray();

		int copyStartIdx = (int) (startPos % CIPHER_BLOCK_SIZE);

		for (int i = 0; i < readCount; i++) {
			b[off + i] = decByteArray[(copyStartIdx++)];
		}

		// Set from startPos because in buffer mode makeBuffer's seek calls move pos.
		pos = startPos + readCount;
		return readCount;
	}

	public void close() throws XSyncException {
		if (raf != null)
			try {
				raf.close();
			} catch (IOException e) {
				throw new XSyncException(2147500037L, "can not close random access file", e);
			}
	}

	/**
	 * With a known length, positions past the end are clamped to it. In buffer mode, any position
	 * that is not a multiple of 512 throws.
	 */
	public void seek(long pos) throws XSyncException {
		boolean headerskiptest = false;

		if (headerskiptest) {
			pos += cipherOffset;
		}

		if (-1L != totalCipherSize)
			this.pos = (pos > totalCipherSize ? totalCipherSize : pos);
		else if (0L != pos % CIPHER_BLOCK_SIZE)
			throw new XSyncException(2147942487L, "pos is out of block range");
		else
			this.pos = pos;
	}

	/**
	 * Moves pos only in running mode 1, clamping to the remaining length when a file is open, and
	 * returns the distance moved. In other modes it returns 0. No data is read, since read
	 * recomputes its blocks from pos.
	 */
	public int skipBytes(int n) {
		long startPos = pos;
		if (1 == cipherRunningMode) {
			if (raf != null) {
				long remainByte = totalCipherSize - pos;
				if (remainByte < n) {
					n = (int) remainByte;
				}
			}
			pos += n;
		}

		return (int) (pos - startPos);
	}
}
