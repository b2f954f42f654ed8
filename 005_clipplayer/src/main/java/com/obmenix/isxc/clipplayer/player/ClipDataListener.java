package com.obmenix.isxc.clipplayer.player;

/**
 * Receives the image and audio data of a clip as it arrives.
 */
public interface ClipDataListener {
	/**
	 * Announces to listeners that an image has been received.
	 */
	void pictureReceived(byte[] image, long time);

	/**
	 * Announces to listeners that an audio chunk has been received.
	 */
	void audioReceived(byte[] chunk, long time);

}
