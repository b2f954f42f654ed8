/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes whole files.
 */
public final class FileUtils {

	private FileUtils() {
	}

	public static byte[] readRawContents(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void writeContents(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
	}
}
