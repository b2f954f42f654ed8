/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Joins Ogg Vorbis chunks of one encoding into one logical stream: the first chunk's pages as they
 * are, then the audio pages of each later chunk (its header pages left out) carried on with the first
 * chunk's serial number, page sequence and granule positions; the last page written ends the stream.
 */
public class OggStitcher {

	private static final int	HEADER		= 27;
	private static final int	BOS			= 0x02;
	private static final int	EOS			= 0x04;
	private static final int[]	CRC_TABLE	= new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int r = i << 24;
			for (int bit = 0; bit < 8; bit++) {
				r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
			}
			CRC_TABLE[i] = r;
		}
	}

	private final OutputStream	out;
	private byte[]				pending;
	private int					serial;
	private int					sequence;
	private long				granuleOffset;
	private long				lastGranule;

	/**
	 * Starts the stream with the first chunk's pages.
	 */
	public OggStitcher(OutputStream out, InputStream firstChunk) throws IOException {
		this.out = out;
		addChunk(firstChunk, true);
	}

	/**
	 * Appends the audio pages of a chunk encoded like the first.
	 */
	public void addChunk(InputStream chunk) throws IOException {
		granuleOffset = lastGranule;
		addChunk(chunk, false);
	}

	/**
	 * Writes the last page, marked as the end of the stream, and closes the output.
	 */
	public void done() throws IOException {
		if (pending != null) {
			pending[5] |= EOS;
			write(pending);
		}
		out.close();
	}

	private void addChunk(InputStream chunk, boolean first) throws IOException {
		DataInputStream input = new DataInputStream(chunk);
		boolean headers = !first;
		for (byte[] page = read(input); page != null; page = read(input)) {
			long granule = getLong(page, 6);
			if (headers && granule == 0) {
				continue;
			}
			headers = false;
			if (first && pending == null) {
				serial = (int) getLong(page, 14);
			}
			if (granule != -1) {
				lastGranule = granuleOffset + granule;
				putLong(page, 6, lastGranule, 8);
			}
			putLong(page, 14, serial, 4);
			page[5] &= first && pending == null ? ~EOS : ~(EOS | BOS);
			if (pending != null) {
				write(pending);
			}
			pending = page;
		}
	}

	private static byte[] read(DataInputStream input) throws IOException {
		byte[] header = new byte[HEADER];
		try {
			input.readFully(header);
		} catch (EOFException e) {
			return null;
		}
		if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
			throw new IOException("Not an Ogg page");
		}
		byte[] segments = new byte[header[26] & 0xff];
		input.readFully(segments);
		int length = 0;
		for (byte segment : segments) {
			length += segment & 0xff;
		}
		byte[] page = new byte[HEADER + segments.length + length];
		System.arraycopy(header, 0, page, 0, HEADER);
		System.arraycopy(segments, 0, page, HEADER, segments.length);
		input.readFully(page, HEADER + segments.length, length);
		return page;
	}

	/**
	 * Writes the page with the next sequence number and its checksum.
	 */
	private void write(byte[] page) throws IOException {
		putLong(page, 18, sequence++, 4);
		putLong(page, 22, 0, 4);
		int crc = 0;
		for (byte b : page) {
			crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xff];
		}
		putLong(page, 22, crc, 4);
		out.write(page);
	}

	private static long getLong(byte[] page, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (page[offset + i] & 0xff);
		}
		return offset == 14 ? value & 0xffffffffL : value;
	}

	private static void putLong(byte[] page, int offset, long value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			page[offset + i] = (byte) (value >>> (8 * i));
		}
	}
}
