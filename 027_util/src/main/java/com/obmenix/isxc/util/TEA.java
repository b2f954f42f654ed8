/*
 * Encodes text with a fixed key, so the same input always gives the same hex; the result is sent
 * instead of the plain value.
 */
package com.obmenix.isxc.util;

import java.nio.charset.StandardCharsets;

/**
 * The encoding the server expects for values that must not travel as plain text: TEA (64-bit
 * blocks, a 128-bit key, 32 cycles) over the UTF-8 bytes, zero-padded to whole blocks, written as
 * lower-case hexadecimal.
 */
public final class TEA {

	private static final int[]	KEY		= { 0x6f626d65, 0x6e697869, 0x73786321, 0x74656131 };
	private static final int	DELTA	= 0x9E3779B9;

	private TEA() {
	}

	/**
	 * @return the text encoded for the server
	 */
	public static String hideMe(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// At least one zero byte is always added: 5 bytes pad to 8, 8 bytes to 16, and empty text
		// to 8, so every result holds whole blocks of 16 hex digits.
		byte[] padded = new byte[(bytes.length + 8) / 8 * 8];
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < padded.length; i += 8) {
			int v0 = block(padded, i);
			int v1 = block(padded, i + 4);
			int sum = 0;
			for (int cycle = 0; cycle < 32; cycle++) {
				sum += DELTA;
				v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
				v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
			}
			// %08x keeps leading zeros so that each block is exactly 16 digits, and negative ints
			// print as their unsigned bits.
			hex.append(String.format("%08x%08x", v0, v1));
		}
		return hex.toString();
	}

	/**
	 * Reads four bytes big-endian, and masking with 0xff stops negative bytes from sign-extending
	 * into the higher bits.
	 */
	private static int block(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8
				| bytes[offset + 3] & 0xff;
	}
}
