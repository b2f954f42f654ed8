/*
 * Plays a sound file once through a Java Sound clip and falls back to the display's beep on any
 * failure. Both public methods take the same path.
 */
package com.obmenix.isxc.widgetutils.audio;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.eclipse.swt.widgets.Display;

/**
 * Plays the alert sounds. A sound that cannot be played becomes the system beep.
 */
public final class AudioUtils {

	private AudioUtils() {
	}

	/**
	 * Plays the sound file chosen in the preferences.
	 */
	public static void playAudioFile(String fileName) {
		play(fileName);
	}

	/**
	 * Plays a sound file of the user's own.
	 */
	public static void playCustomAudioFile(String fileName) {
		play(fileName);
	}

	private static void play(String fileName) {
		try (AudioInputStream input = AudioSystem.getAudioInputStream(new File(fileName))) {
			Clip clip = AudioSystem.getClip();
			// The clip closes itself when playback stops, which releases its line after the sound
			// ends.
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			// open loads the audio data before the try block closes the input stream, so playback
			// continues after it is closed.
			clip.open(input);
			clip.start();
		} catch (Exception e) {
			// The beep is posted to the UI thread because this may run on another thread; missing,
			// unreadable and unsupported files all end here.
			Display.getDefault().asyncExec(() -> Display.getDefault().beep());
		}
	}
}
