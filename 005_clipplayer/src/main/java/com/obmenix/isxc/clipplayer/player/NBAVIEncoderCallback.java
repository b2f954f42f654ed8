package com.obmenix.isxc.clipplayer.player;

import com.netbotz.util.avi.AVIEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feeds frames from the cache to the AVI encoder and writes the encoded bytes to the output file.
 */
public class NBAVIEncoderCallback implements AVIEncoder.AVIEncoderCallback {
	/**
	 * Lock the encoder waits on until a requested picture is in the cache.
	 */
	private final Object _aviLock;

	private Cache _cache;

	private ICacheLoader _cacheLoader;

	/*
	 * The stream to the file the encoder is writing to.
	 */
	private BufferedOutputStream _outBuf;

	/* Used to indicate progress and completion by the movie clip panel */
	private IProgressCallback _progress;

	private boolean isCanceled = false;

	/**
	 * If the file cannot be opened, the constructor has already cancelled, so check isCanceled
	 * afterwards.
	 */
	public NBAVIEncoderCallback(Object lock, Cache cache,
			ICacheLoader cacheLoader, File outputFile, IProgressCallback progress) {
		_aviLock = lock;
		_cache = cache;
		_cacheLoader = cacheLoader;
		_progress = progress;

		try {
			_outBuf = new BufferedOutputStream(new FileOutputStream(outputFile));
		} catch (FileNotFoundException e) {
			cancelCleanup(e);
		}
	}

	/**
	 * Ignored.
	 */
	public void reportAVILength(long len) throws IOException {
	}

	/**
	 * Blocks until the cache holds img_ts. Whoever fills the cache must notify on the same lock.
	 * The loop rechecks after each wakeup, and an interrupt cancels the export and returns null.
	 */
	public synchronized byte[] getImageBytes(long img_ts, Object img_tag)
			throws IOException {

		/*
		 * Wait until the picture with the given timestamp has been put in the
		 * cache.
		 */
		synchronized (_aviLock) {
			while (!(_cache.containsPicture(img_ts))) {
				try {
					_aviLock.wait();
				} catch (InterruptedException e1) {
					notifyException(e1);
					return null;
				}
			}
		}

		MovieData[] movieData = _cache.getMovieData();
		int numpics;
		numpics = movieData.length;
		if (numpics > 1) {
			_progress.setProgress(1);
		}

		// img_tag must be a Long holding UTC ms, and the frame is looked up by it rather than by
		// img_ts.
		long utcMs = (Long) img_tag;

		MovieFrame frame = null;
		try {

			frame = _cache.getMovieFrame(utcMs, false);
		} catch (NotInCacheException e) {
			notifyException(e);
			return null;
		}

		return frame.getBytes();
	}

	/**
	 * give avi data to whomever
	 */
	public void writeAVIBytes(byte[] buf, int off, int ct) throws IOException {
		_outBuf.write(buf, off, ct);
	}

	public void notify_complete() {
		// markCancelled nulls _progress, so completion after a cancel does nothing.
		if (_progress == null) {
			// notification already happened
			return;
		}
		try {
			_outBuf.close();
		} catch (IOException ioe) {
			// do nothing
		}
		_progress.done();
	}

	@SuppressWarnings("nls")
	public final void notifyException(Exception e) {
		cancelCleanup(e);
	}

	/**
	 * Cancels progress, stops the picture request, closes the output and
	 * marks this callback as cancelled.
	 */
	@SuppressWarnings("nls")
	private void cancelCleanup(Exception e) {

		_progress.cancel();

		/* We cancel the requests immediately */
		_cacheLoader.stopPictureRequest();

		try {
			if (_outBuf != null) {
				_outBuf.close();
			}
		} catch (IOException ioe) {
			/* do nothing */
		}

		if (!_cache.isDisposed()) {
			_progress.notifyException(e);
		}

		// Runs last because the steps above still use the fields it nulls.
		markCancelled();
	}

	private void markCancelled() {

		_cache = null;
		_cacheLoader = null;
		_progress = null;

		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

}
