/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util.avi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The signature block of a signed AVI: the clip's signatures, each as its length (a big-endian int)
 * and its bytes, after their count.
 */
public final class nbSigBlk {

	private nbSigBlk() {
	}

	/**
	 * @throws nbSigBlkException when there is no signature or one is empty
	 */
	public static byte[] build(byte[][] signatures) throws nbSigBlkException {
		if (signatures.length == 0) {
			throw new nbSigBlkException("No signature");
		}
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(block)) {
			out.writeInt(signatures.length);
			for (byte[] signature : signatures) {
				if (signature == null || signature.length == 0) {
					throw new nbSigBlkException("Empty signature");
				}
				out.writeInt(signature.length);
				out.write(signature);
			}
		} catch (IOException e) {
			throw new nbSigBlkException(e.getMessage());
		}
		return block.toByteArray();
	}

	/**
	 * The signatures cannot make a signature block.
	 */
	@SuppressWarnings("serial")
	public static class nbSigBlkException extends Exception {

		public nbSigBlkException(String message) {
			super(message);
		}
	}
}
