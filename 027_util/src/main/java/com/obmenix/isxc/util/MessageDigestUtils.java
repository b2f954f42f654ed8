/*
 * Hashes whole files so that they can be compared with digests sent by the server.
 */
package com.obmenix.isxc.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Message digests of files, as the server gives them: lower-case hex.
 */
public final class MessageDigestUtils {

	private MessageDigestUtils() {
	}

	/**
	 * @return the MD5 sum of the file's bytes in lower-case hex
	 */
	public static String md5(File file) throws IOException {
		try {
			// The whole file is read into memory at once, and a missing MD5 provider comes out as
			// an IOException, so callers handle one exception type.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
