/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes JPEG frames into an MPEG-1 file with the encoder in the given folder: its script
 * "jpeg2mpeg.sh" takes the frames, one after the other, on its standard input, the frame rate and the
 * output file as its arguments (the clip player's script hands them on to Debian's ffmpeg).
 */
public class NewJpegToMpegProcessor {

	private static final String			ENCODER	= "jpeg2mpeg.sh";

	private final File					encoder;
	private final File					output;
	private final ByteArrayOutputStream	frames	= new ByteArrayOutputStream();
	private Process						process;
	private boolean						cancelled;

	public NewJpegToMpegProcessor(String encoderFolder, File output) {
		this.encoder = new File(encoderFolder, ENCODER);
		this.output = output;
	}

	public synchronized void addImageToStream(byte[] image, int offset, int length) {
		frames.write(image, offset, length);
	}

	/**
	 * Runs the encoder over the frames added and waits for it.
	 * 
	 * @param frameRate frames per second, a whole number or a fraction such as "1/5"
	 * @throws IOException when the encoder cannot run or fails
	 */
	public void completeStream(String frameRate) throws IOException {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			process = new ProcessBuilder("sh", encoder.getPath(), frameRate, output.getPath())
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		}
		try (OutputStream in = process.getOutputStream()) {
			frames.writeTo(in);
		}
		try {
			if (process.waitFor() != 0) {
				throw new IOException("The MPEG encoder failed with " + process.exitValue());
			}
		} catch (InterruptedException e) {
			process.destroy();
			throw new IOException(e);
		}
	}

	public synchronized void cancelStream() {
		cancelled = true;
		if (process != null) {
			process.destroy();
		}
	}
}
