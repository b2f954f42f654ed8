/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util.avi;

import java.io.IOException;

/**
 * The callbacks and failures of an AVI encode (see com.netbotz.util.JpegToAVIProcessor).
 */
public final class AVIEncoder {

	private AVIEncoder() {
	}

	/**
	 * Feeds an encode with its frames and takes its output, on the encoder's thread.
	 */
	public interface AVIEncoderCallback {

		/**
		 * @return the JPEG bytes of the frame, or null to end the encode
		 */
		byte[] getImageBytes(long img_ts, Object img_tag) throws IOException;

		void writeAVIBytes(byte[] buf, int off, int ct) throws IOException;

		void reportAVILength(long len) throws IOException;

		void notify_complete();

		void notifyException(Exception e);
	}

	/**
	 * The encode cannot start: no frames or no frame size.
	 */
	@SuppressWarnings("serial")
	public static class AVIEncoderException extends Exception {

		public AVIEncoderException(String message) {
			super(message);
		}
	}

	/**
	 * More frames were given than the encode takes.
	 */
	@SuppressWarnings("serial")
	public static class ExtraImagesException extends AVIEncoderException {

		public ExtraImagesException(String message) {
			super(message);
		}
	}

	/**
	 * A signed encode was started without the clip's signatures.
	 */
	@SuppressWarnings("serial")
	public static class SignedImagesMissingException extends AVIEncoderException {

		public SignedImagesMissingException(String message) {
			super(message);
		}
	}
}
