/*
 * Writes all of a clip's audio to a file once the cache reports that clip data is available
 * (operation 0). Each chunk is passed to an OggStitcher, and progress advances by one per chunk.
 * Any exception is reported to the progress callback, which is then cancelled.
 */
package com.obmenix.isxc.clipplayer.player;

import com.netbotz.util.OggStitcher;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Listens to the cache and sends progress info to the exporter UI */

public class AudioExportCacheListener implements CacheListener {

	private final boolean audioAvailable = false;

	private final File file;
	private final IProgressCallback progress;

	public AudioExportCacheListener(File file, IProgressCallback progress) {
		this.file = file;
		this.progress = progress;
	}

	@Override
	public void cacheUpdate(CacheEvent ce) {

		// 0: clip data available
		if (ce.getCacheOperation() == 0) {

			try {
				AudioData[] audioData = ((Cache) ce.getSource()).getAllAudio();
				progress.begin(audioData.length);
				if (audioData != null) {

					OggStitcher s = null;

					for (int i = 0; i < audioData.length; i++) {

						// The file is opened only when the first chunk arrives, so with no chunks
						// no stitcher is created and no file is written.
						if (s == null) {
							OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
							s = new OggStitcher(out, new ByteArrayInputStream(audioData[i].getData()));
						} else
							s.addChunk(new ByteArrayInputStream(audioData[i].getData()));
						progress.setProgress(1);
					}

					// Completes the stitched stream once every chunk has been added.
					if (s != null)

						s.done();

					progress.done();
				}
			} catch (Exception e) {
				progress.notifyException(e);
				progress.cancel();
			}
		}
	}

	public boolean isAudioAvailable() {

		return audioAvailable;
	}
}
