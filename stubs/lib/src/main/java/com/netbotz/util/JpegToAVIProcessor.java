/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.netbotz.util.avi.AVIEncoder;
import com.netbotz.util.avi.nbSigBlk;

/**
 * Encodes JPEG frames into a Motion-JPEG AVI (RIFF "AVI ": the main and stream headers, the frames as
 * "00dc" chunks in the "movi" list, the "idx1" index). A signed AVI carries the clip's signature block
 * in an "nbsg" chunk before the frames. The frames are taken from the callback on a thread of the
 * encoder's own, in the order they were added, and the file is handed to the callback as a whole.
 */
public class JpegToAVIProcessor {

	private final boolean							signed;
	private final AVIEncoder.AVIEncoderCallback		callback;
	private final List<Long>						times		= new ArrayList<Long>();
	private Dimension								dimension;
	private byte[]									signatureBlock;
	private volatile boolean						cancelled;

	public JpegToAVIProcessor(boolean signed, AVIEncoder.AVIEncoderCallback callback) {
		this.signed = signed;
		this.callback = callback;
	}

	public Dimension getClipDimension() {
		return dimension;
	}

	public void setClipDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	/**
	 * Adds the frame taken at the time; its bytes are asked for when the encode runs.
	 */
	public void addImageToStream(long time, int size) throws IOException {
		times.add(Long.valueOf(time));
	}

	/**
	 * @return whether the signatures make a signature block
	 */
	public boolean addSignatures(byte[][] signatures) {
		try {
			signatureBlock = nbSigBlk.build(signatures);
			return true;
		} catch (nbSigBlk.nbSigBlkException e) {
			return false;
		}
	}

	public void cancelEncode() {
		cancelled = true;
	}

	/**
	 * Starts the encode on its own thread.
	 */
	public void startEncode() throws AVIEncoder.AVIEncoderException, nbSigBlk.nbSigBlkException {
		if (times.isEmpty() || dimension == null) {
			throw new AVIEncoder.AVIEncoderException("No frames or no frame size");
		}
		if (signed && signatureBlock == null) {
			throw new AVIEncoder.SignedImagesMissingException("No signatures");
		}
		Thread thread = new Thread(this::encode, "AVI encoder");
		thread.setDaemon(true);
		thread.start();
	}

	private void encode() {
		try {
			List<byte[]> frames = new ArrayList<byte[]>();
			for (Long time : times) {
				byte[] frame = callback.getImageBytes(time.longValue(), time);
				if (frame == null || cancelled) {
					return;
				}
				frames.add(frame);
			}
			byte[] avi = write(frames);
			callback.reportAVILength(avi.length);
			callback.writeAVIBytes(avi, 0, avi.length);
			callback.notify_complete();
		} catch (IOException e) {
			callback.notifyException(e);
		}
	}

	private byte[] write(List<byte[]> frames) {
		int count = frames.size();
		long span = times.get(count - 1).longValue() - times.get(0).longValue();
		int microsPerFrame = count > 1 ? (int) (span * 1000 / (count - 1)) : 1000000;
		int largest = 0;
		for (byte[] frame : frames) {
			largest = Math.max(largest, frame.length);
		}
		Riff strl = new Riff().fourCC("strh").int32(56).fourCC("vids").fourCC("MJPG").int32(0).int32(0).int32(0)
				.int32(microsPerFrame).int32(1000000).int32(0).int32(count).int32(largest).int32(-1).int32(0)
				.int16(0).int16(0).int16(dimension.width).int16(dimension.height);
		strl.fourCC("strf").int32(40).int32(40).int32(dimension.width).int32(dimension.height).int16(1).int16(24)
				.fourCC("MJPG").int32(dimension.width * dimension.height * 3).int32(0).int32(0).int32(0).int32(0);
		Riff hdrl = new Riff().fourCC("avih").int32(56).int32(microsPerFrame).int32(0).int32(0).int32(0x10).int32(count)
				.int32(0).int32(1).int32(largest).int32(dimension.width).int32(dimension.height).int32(0).int32(0)
				.int32(0).int32(0).list("strl", strl);
		Riff movi = new Riff();
		Riff index = new Riff();
		for (byte[] frame : frames) {
			index.fourCC("00dc").int32(0x10).int32(4 + movi.size()).int32(frame.length);
			movi.chunk("00dc", frame);
		}
		Riff avi = new Riff().list("hdrl", hdrl);
		if (signed) {
			avi.chunk("nbsg", signatureBlock);
		}
		avi.list("movi", movi).chunk("idx1", index.toByteArray());
		return new Riff().fourCC("RIFF").int32(4 + avi.size()).fourCC("AVI ").bytes(avi.toByteArray()).toByteArray();
	}

	/**
	 * Little-endian RIFF writing.
	 */
	private static final class Riff extends ByteArrayOutputStream {

		Riff fourCC(String code) {
			for (int i = 0; i < 4; i++) {
				write(code.charAt(i));
			}
			return this;
		}

		Riff int32(int value) {
			return int16(value).int16(value >>> 16);
		}

		Riff int16(int value) {
			write(value);
			write(value >>> 8);
			return this;
		}

		Riff bytes(byte[] bytes) {
			write(bytes, 0, bytes.length);
			return this;
		}

		Riff chunk(String code, byte[] data) {
			fourCC(code).int32(data.length).bytes(data);
			if (data.length % 2 == 1) {
				write(0);
			}
			return this;
		}

		Riff list(String type, Riff content) {
			return fourCC("LIST").int32(4 + content.size()).fourCC(type).bytes(content.toByteArray());
		}
	}
}
