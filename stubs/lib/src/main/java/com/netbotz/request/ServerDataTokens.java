/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.nio.charset.StandardCharsets;

/**
 * The framing of a clip stream: each frame starts with a begin token of four bytes and ends with an
 * end token of four bytes; an image or audio frame carries its capture time (a long), then its length
 * (an int) and its bytes, a signature its length and bytes. The end-of-input token closes the stream.
 */
public final class ServerDataTokens {

	public static final byte[]	TOKEN_BEGIN_IMAGE	= token("IMG{");
	public static final byte[]	TOKEN_END_IMAGE		= token("}IMG");
	public static final byte[]	TOKEN_BEGIN_SGNTR	= token("SIG{");
	public static final byte[]	TOKEN_BEGIN_AUDIO	= token("AUD{");
	public static final byte[]	TOKEN_END_INPUT		= token("END.");

	private ServerDataTokens() {
	}

	private static byte[] token(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
