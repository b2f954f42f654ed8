package com.obmenix.isxc.clipplayer.player;

import com.netbotz.util.JpegToAVIProcessor;
import com.netbotz.util.avi.AVIEncoder;
import com.netbotz.util.avi.nbSigBlk;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.swt.graphics.ImageData;

/**
 * Class for listening to the data retrieved to the cache for creating an AVI
 * file in memory.
 */
public class AVIEncodeCacheListener implements CacheListener {

	private MovieData[] _movieData;
	private long _clipStart;
	private int _numPics;
	private long _clipDuration;
	private boolean _cancelled;
	private Cache _myCache;
	private JpegToAVIProcessor _j2avip;
	private final boolean _signed;
	private final Object _aviLock;
	private boolean _firstPictureReceived;

	/**
	 * Constructor for AVIEncodeCacheListener
	 * 
	 * @param myCache the clip cache
	 * @param j2avip the AVI encoder
	 * @param signed true if the video being encoded is signed
	 * @param aviLock the lock notified whenever an image becomes available
	 */

	public AVIEncodeCacheListener(Cache myCache, JpegToAVIProcessor j2avip, boolean signed, Object aviLock) {
		_myCache = myCache;
		_j2avip = j2avip;
		_signed = signed;
		_aviLock = aviLock;
	}

	/**
	 * Mark this encode operation as cancelled
	 */
	public synchronized void markCancelled() {
		_cancelled = true;
		cleanUp();
	}

	/**
	 * Check to see if this encode operation was cancelled
	 * 
	 * @return true if this encode operation was cancelled
	 */
	public boolean isCancelled() {
		return _cancelled;
	}

	/** Clean up the encoder after the encode has finished or been cancelled */
	private void cleanUp() {
		if (_j2avip != null)
			_j2avip.cancelEncode();
		
		//These are just to help garbage collection
		_myCache = null;
		_j2avip = null;
	}

	/**
	 * Synchronized with markCancelled so that cleanUp cannot null the cache or encoder while a
	 * handler runs. Operation 0 fetches the whole clip once its frame list is known. Operation 1
	 * sets up the encoder on the first image and wakes lock waiters on every image.
	 */
	public synchronized void cacheUpdate(CacheEvent ce) {
		switch (ce.getCacheOperation()) {
		case 0: // clip data available
			handleClipDataAvailable();
			break;
		case 1: // image available
			// Images that arrive after a cancel are ignored, because cleanUp has already dropped
			// the encoder.
			if (_cancelled)
				return;
			handleImageAvailable(ce);
			break;
		default:
			break;
		}

	}

	private void handleClipDataAvailable() {
		_movieData = _myCache.getMovieData();

		// With an empty or missing frame list, _numPics stays 0 and nothing is fetched.
		if (_movieData == null || _movieData.length <= 0)
			return;

		_clipStart = _movieData[0].getTime();
		_numPics = _movieData.length;
		// The span runs from the first frame time to the last. For example, frames at 1000 and
		// 4000 give 3000 and a fetch of 1000..4000.
		_clipDuration = _movieData[_numPics - 1].getTime() - _clipStart;
		_myCache.fetchClip(_clipStart, _clipStart + _clipDuration);
	}

	private void handleImageAvailable(CacheEvent ce) {

		if (!_firstPictureReceived) { // first picture
			try {
				handleFirstPicture(ce);
			} catch (NotInCacheException e) {
			}

			// This is set even when the frame was not in the cache, so setup runs only once per
			// listener.
			_firstPictureReceived = true;
		}
		synchronized (_aviLock) {
			_aviLock.notifyAll();
		}
	}

	private void handleFirstPicture(CacheEvent ce) throws NotInCacheException {

		// The size is taken from the first decoded frame, and only when the encoder has none yet.
		if (_j2avip.getClipDimension() == null)
			_j2avip.setClipDimension(determineClipDimensions(ce));

		for (int i = 0; i < _numPics; i++) {
			try {
				_j2avip.addImageToStream(_movieData[i].getTime(), _movieData[i].getSize());
			} catch (IOException ioe) {
			}
		}

		// For signed clips, encoding starts only if signatures exist and the encoder accepts them.
		if (_signed) {
			byte[][] sigs = _myCache.getSignatures();
			if (sigs == null || !_j2avip.addSignatures(sigs))
				return;
		}

		try {
			// startEncode runs under the same lock that image notifications use.
			synchronized (_aviLock) {
				_j2avip.startEncode();
			}
		} catch (AVIEncoder.ExtraImagesException eie) {
			cleanUp();
		} catch (AVIEncoder.SignedImagesMissingException simi) {
			cleanUp();
		} catch (AVIEncoder.AVIEncoderException aee) {
			cleanUp();
		} catch (nbSigBlk.nbSigBlkException nbsbe) {
		}
	}

	private Dimension determineClipDimensions(CacheEvent ce) throws NotInCacheException {
		long imgTimeStamp = ce.getCacheTime();
		MovieFrame frame = _myCache.getMovieFrame(imgTimeStamp, false);
		ImageData imgData = new ImageData(new ByteArrayInputStream(frame.getBytes()));
		return new Dimension(imgData.width, imgData.height);
	}
}
