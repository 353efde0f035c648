/*
 * Presents the enciphered region of a file, from a given byte offset to the file's end, as a
 * sequential InputStream of deciphered bytes. makeBuffer reads the file through a buffered stream
 * in 512-byte blocks into the shared data array, applying the cipher once the configured count of
 * leading blocks has passed. The read methods hand bytes out of that array, tracking dataIdx
 * within the block and pos within the whole region. skip keeps reads aligned to blocks by reading
 * partial blocks and skipping whole ones on the file stream. The file is opened only when the
 * running mode is 1.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XSyncInputStream extends InputStream {
	private final int CIPHER_BLOCK_SIZE = 512;
	/**
	 * Leading blocks still to pass through undeciphered; makeBuffer lowers it on each refill and
	 * skip lowers it by the whole blocks it jumps.
	 */
	private int cipherSkipBlock = 0;
	/**
	 * Offset inside each block at which the cipher starts, passed to XSyncCipher.cipher.
	 */
	private int cipherStartPosition = 0;
	/**
	 * Bytes the last refill put into data, or -1 once the file stream has ended.
	 */
	private int readNum = 0;
	private byte[] data = new byte[CIPHER_BLOCK_SIZE];
	/**
	 * Next index in data to hand out; 0 means the next read must refill first.
	 */
	private int dataIdx = 0;
	private FileInputStream fis = null;
	private BufferedInputStream bis = null;
	private XSyncCipherState rc4sd = null;
	/**
	 * Bytes of the region already returned or skipped; reads and skips are clamped against
	 * totalCipherSize using it.
	 */
	private long pos = 0L;
	private long totalCipherSize = 0L;
	/**
	 * Either 64 or 512, as chosen by setCipherMode.
	 */
	private int cipherSize = 64;
	private int cipherRunningMode = 0;
	private long decryptionTime = 0;
	private long readTime = 0;
	private long beginTime = 0L;
	private long readBeginTime = 0;

	/**
	 * decryptionTime spans whole read(byte[],int,int) calls, including file reads; subtracting
	 * readTime, the time spent in bis.read, leaves the rest.
	 */
	public long getDecryptionTime() {
		return decryptionTime - readTime;
	}

	public long getReadTime() {
		return readTime;
	}

	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode,
			int cipherRunningMode) throws XSyncException {
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}

	private void init(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode,
			int cipherRunningMode) throws XSyncException {
		this.cipherRunningMode = cipherRunningMode;
		setCipherMode(cipherMode);

		// For example, a skip offset of 1300 gives 2 undeciphered blocks and a start position of
		// 276 (1300 - 1024).
		cipherSkipBlock = cipherSkipOffset / CIPHER_BLOCK_SIZE;
		cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;

		// Region length is everything after the header of cipherOffset bytes.
		this.totalCipherSize = drmFile.length() - cipherOffset;

		if (1 == cipherRunningMode) {
			rc4sd = new XSyncCipherState(cek);
			try {
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);

				bis.skip(cipherOffset);
			} catch (Exception e) {
				throw new XSyncException(2147795969L, "xsync content decryption initialize error.", e);
			}
		}
	}

	/**
	 * Fills data with up to one block, then deciphers it unless leading blocks remain, and resets
	 * rc4sd afterwards. Because the test uses a post-decrement, a count of 2 leaves the first two
	 * refills as read and deciphers from the third onward.
	 */
	private void makeBuffer() throws XSyncException {
		try {
			this.readBeginTime = System.currentTimeMillis();
			readNum = bis.read(data);
			this.readTime += System.currentTimeMillis() - readBeginTime;
			if (cipherSkipBlock-- <= 0) {
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, data, 0);
				rc4sd.reset();
			}
		} catch (Exception e) {
			throw new XSyncException(2147795969L, "xsync content decryption error.", e);
		}
	}

	/**
	 * Refills when dataIdx is 0. Handing out the block's last byte sets dataIdx back to 0 so the
	 * next call refills. At end of stream it returns -1 without moving pos.
	 */
	public int read() throws IOException {
		int v = -1;
		if (dataIdx == 0) {
			try {
				makeBuffer();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
		}

		if (readNum != -1) {
			if (dataIdx == readNum - 1) {
				dataIdx = 0;
				pos += 1L;
				v = data[(readNum - 1)] & 0xFF;
			} else {
				pos += 1L;
				v = data[(dataIdx++)] & 0xFF;
			}
		}
		return v;
	}

	/**
	 * Clamps n to what is left, then works in three parts. Bytes up to the next block boundary are
	 * read and dropped, whole blocks are skipped on the file stream with cipherSkipBlock lowered
	 * to match, and the tail is read so the block holding the new position is loaded. Example: pos
	 * 100 and n 1500 give 412 bytes before, (1500-412)/512 = 2 blocks, and 1500-412-1024 = 64
	 * bytes after, ending at 1600.
	 */
	public long skip(long n) throws IOException {
		long realSkipSize = n;
		if (n > totalCipherSize - pos) {
			realSkipSize = totalCipherSize - pos;
		}
		if (realSkipSize == 0L) {
			realSkipSize = 0L;
		} else {
			// Bytes left in the current block; a position already on a boundary counts as 0.
			int beforeAvailableByte = (int) (pos % CIPHER_BLOCK_SIZE);
			if (beforeAvailableByte != 0) {
				beforeAvailableByte = CIPHER_BLOCK_SIZE - beforeAvailableByte;
			}
			if (beforeAvailableByte > realSkipSize) {
				beforeAvailableByte = (int) realSkipSize;
			}
			int beforeSkipByte;
			if (beforeAvailableByte <= n)
				beforeSkipByte = beforeAvailableByte;
			else {
				beforeSkipByte = (int) n;
			}
			long skipBlock = (realSkipSize - beforeSkipByte) / CIPHER_BLOCK_SIZE;

			int afterReadByte = (int) (realSkipSize - beforeSkipByte - CIPHER_BLOCK_SIZE * skipBlock);

			// A zero-length read returns at once, so an aligned position reads nothing here.
			read(new byte[beforeSkipByte], 0, beforeSkipByte);

			skipInputStream(bis, CIPHER_BLOCK_SIZE * skipBlock);
			// Whole skipped blocks bypass the read methods, so pos is moved here by hand.
			pos += CIPHER_BLOCK_SIZE * skipBlock;

			cipherSkipBlock = (int) (cipherSkipBlock - skipBlock);

			read(new byte[afterReadByte], 0, afterReadByte);
		}

		return realSkipSize;
	}

	public int read(byte[] b) throws IOException, XSyncException.IO {
		return read(b, 0, b.length);
	}

	/**
	 * Clamps len to the bytes left in the region and returns -1 when none remain. Otherwise it
	 * loops, refilling whenever dataIdx is 0 and copying the longest run that both the block and
	 * the request allow, so one call can span several blocks. It returns the clamped length, or -1
	 * if the file stream ends part way.
	 */
	public int read(byte[] b, int off, int len) throws IOException, XSyncException.IO {
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0) || (len > b.length - off)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0)
			return 0;
		if (len > totalCipherSize - pos) {
			len = (int) (totalCipherSize - pos);
		}
		int result = len;

		if (len == 0) {
			result = -1;
		} else {
			this.beginTime = System.currentTimeMillis();
			int byteOffset = off;
			while (len != 0) {
				if (dataIdx == 0) {
					try {
						makeBuffer();
					} catch (XSyncException e) {
						throw new IOException(e.getMessage());
					}
				}

				if (readNum == -1) {
					return -1;
				}

				// The block's last byte is handled alone so dataIdx returns to 0 and forces a
				// refill.
				if (dataIdx == readNum - 1) {
					dataIdx = 0;
					pos += 1L;
					len--;
					b[(byteOffset++)] = data[(readNum - 1)];
				} else {
					int onetimeReadLength;
					if (readNum - dataIdx < len)
						onetimeReadLength = readNum - dataIdx;
					else {
						onetimeReadLength = len;
					}
					System.arraycopy(data, dataIdx, b, byteOffset, onetimeReadLength);

					pos += onetimeReadLength;
					byteOffset += onetimeReadLength;
					len -= onetimeReadLength;

					dataIdx += onetimeReadLength;
					// Example: with readNum 512, dataIdx 500 and len 100, 12 bytes are copied and
					// dataIdx wraps to 0, so the next pass refills.
					dataIdx = dataIdx == readNum ? 0 : dataIdx;
				}
			}
			this.decryptionTime += System.currentTimeMillis() - this.beginTime;
		}
		return result;
	}

	/**
	 * Counts bytes still in the file stream, not deciphered bytes waiting in data.
	 */
	public int available() throws IOException, XSyncException.IO {
		return bis.available();
	}

	/**
	 * Loops because skip may move fewer bytes than asked. It stops when a call skips 0 and returns
	 * the number actually skipped.
	 */
	private long skipInputStream(InputStream is, long skip) throws IOException {
		long remainSkip = skip;
		while (remainSkip != 0L) {
			long skipByte = is.skip(remainSkip);
			if (skipByte == 0L) {
				break;
			}
			remainSkip -= skipByte;
		}
		return skip - remainSkip;
	}

	/**
	 * Mode 0 selects 64 and mode 1 selects 512; any other value throws.
	 */
	void setCipherMode(byte cipherMode) throws XSyncException {
		if (cipherMode == 0) {
			cipherSize = 64;
		} else if (cipherMode == 1) {
			cipherSize = 512;
		} else {
			throw new XSyncException(2147795969L, "invalid cipher mode");
		}
	}

	/**
	 * A close failure is logged rather than thrown, so the second close still runs.
	 */
	public void close() throws IOException {
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				SimpleLogger log = SimpleLogger.getInstance();
				log.error(this, "cannot close inputstream. " + e.getMessage());
			}
		}
		if (fis != null)
			try {
				fis.close();
			} catch (IOException e) {
				SimpleLogger log = SimpleLogger.getInstance();
				log.error(this, "cannot close inputstream. " + e.getMessage());
			}
	}
}
