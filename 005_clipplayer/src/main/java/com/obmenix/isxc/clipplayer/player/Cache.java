package com.obmenix.isxc.clipplayer.player;

import com.obmenix.isxc.util.LongList;
import com.netbotz.util.NBCRandom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents the cache where images are stored.
 *
 **/
public class Cache implements Runnable {
	private ArrayList<CacheListener> _cacheListeners;
	private ICacheLoader _cacheLoader;
	private MovieData[] _movieData;
	private AudioData[] _audioData;
	private int _lastPicIndex;
	private int _lastAudioIndex;
	private long _lastRequestedTime;
	private int _currentCacheSize;
	private File _cacheDir;
	/**
	 * Besides naming the cache files, this per-instance string is the monitor for the worker's
	 * wait/notify and for _lastRequestedTime. It is built by concatenation at runtime, so it is a
	 * separate object and not a shared interned literal.
	 */
	private final String _cachePrefix;
	private long _clipEnd;
	private boolean _checkCache;
	private boolean _picWasInCache;
	private final int _cacheMax;
	private final Thread _cacheThread;
	private final ArrayList<Thread> cacheJobs;
	private final Object cacheJobsMutex = new Object();

	public Cache(ICacheLoader cacheLoader) {
		_cacheLoader = cacheLoader;
		_lastPicIndex = 0;
		_lastAudioIndex = 0;
		_lastRequestedTime = -1;
		_currentCacheSize = 0;
		_checkCache = true;
		_picWasInCache = false;

		// With Integer.MAX_VALUE, the run() thresholds are 1288490188 bytes at 0.6, 1610612735 at
		// 0.75 and 1073741823 at 0.5.
		_cacheMax = Integer.MAX_VALUE;

		cacheJobs = new ArrayList<>();

		_cacheLoader.setCache(this);

		/* Setup temp location for cached clip data */
		try {
			// The temp file only reserves a unique name; deleting it and calling mkdirs turns that
			// name into a directory. deleteOnExit runs in reverse registration order, so the files
			// registered later in addPicture are removed first and the then-empty directory can
			// go.
			_cacheDir = File.createTempFile(".netbotzClip", null);
			_cacheDir.delete();
			_cacheDir.mkdirs();
			_cacheDir.deleteOnExit();
		} catch (IOException e) {
			_cacheDir = null;
		}

		/*
		 * Random prefix used on the cache filenames.
		 */
		_cachePrefix = "C" + Integer.toHexString(NBCRandom.getInstance().nextInt()).substring(4).toUpperCase();

		_cacheThread = new Thread(this, "Clip Cache");
		_cacheThread.start();
	}

	/**
	 * Adds a <code>CacheListener</code> to the listener list.
	 */
	public void addCacheListener(CacheListener cl) {

		/*
		 * If _cacheListeners is null and cl is null then don't bother allocating the
		 * list
		 */
		if (_cacheListeners == null && cl != null) {
			_cacheListeners = new ArrayList<>();
		}
		_cacheListeners.add(cl);
	}

	/**
	 * Removes a <code>CacheListener</code> from this list.
	 */
	public void removeCacheListener(CacheListener cl) {
		if (_cacheListeners == null || cl == null) {
			/*
			 * Assume that if the list is null that the listener has already been
			 * removed/disposed
			 */
			return;
		}
		_cacheListeners.remove(cl);
	}

	/**
	 * Returns true if the cache has been disposed.
	 *
	 * @return boolean true once the cache has been disposed
	 */
	public boolean isDisposed() {
		return !_checkCache;
	}

	/**
	 * Disposes of system resources and kills off the Cache object.
	 */
	public void dispose() {
		// Job threads are interrupted before the loader and the arrays are dropped.
		synchronized (cacheJobsMutex) {
			for (Thread thread : cacheJobs) {
				thread.interrupt();
			}
		}

		internalDispose();
	}

	/**
	 * Protected dispose method. This dispose method does not effect the registered
	 * listeners.
	 */
	protected void internalDispose() {
		// Clearing the flag before the notify lets the worker leave its loop as soon as it wakes
		// from wait.
		_checkCache = false;

		synchronized (_cachePrefix) {
			_cachePrefix.notify();
		}

		if (_cacheLoader != null) {
			_cacheLoader.stopPictureRequest(); // stop picture retrieval
			_cacheLoader.cleanUp(); // clean up connection
		}

		_cacheLoader = null;
		_movieData = null;
		_audioData = null;

		if (_cacheDir != null) {
			_cacheDir.delete();
		}

		_cacheDir = null;
	}

	/**
	 * Notifies the registered cache listeners that the cache has been updated (a
	 * new picture added, a new audio clip added, or data downloaded). The time
	 * parameter is used for when a picture is added into the cache for the engine
	 * to know when to update the default image.
	 */
	protected void notifyPostCacheListeners(CacheEvent ev) {
		if (_cacheListeners == null || _cacheListeners.isEmpty()) {
			/*
			 * If we are disposing the _listeners could be removed so we need to make sure
			 * its not null
			 */
			return;
		}

		/*
		 * Send the event to every listener, except cancelled MPEG or AVI encode
		 * listeners. We remove the cancelled listeners so we don't have to check again
		 */
		for (int i = 0; i < _cacheListeners.size(); i++) {
			if (_cacheListeners.get(i) instanceof MPEGEncodeCacheListener
					&& ((MPEGEncodeCacheListener) _cacheListeners.get(i)).isCancelled()) {
				removeCacheListener(_cacheListeners.get(i));
				// Removal shifts the later listeners down one slot, so stepping back keeps the
				// next one from being skipped.
				i--;
			} else if (_cacheListeners.get(i) instanceof AVIEncodeCacheListener
					&& ((AVIEncodeCacheListener) _cacheListeners.get(i)).isCancelled()) {
				removeCacheListener(_cacheListeners.get(i));
				i--;
			} else {
				_cacheListeners.get(i).cacheUpdate(ev);
			}
		}
	}

	/**
	 * Sets the cache directory to the parameterized location, if file is not a
	 * directory then nothing happens.
	 */
	public void setCacheDir(File file) {
		if (file != null && file.isDirectory()) {
			_cacheDir = file;
		}

		return;
	}

	/**
	 * Stores the frame image data for the given time.
	 */
	public void addPicture(long time, byte[] pictureData) {
		boolean doNotify = false;

		// cache must be set
		synchronized (this) {

			if (_cacheDir == null) {
				return;
			}

			/*
			 * If the file directory or the movieData has been disposed/nulled when this
			 * thread goes to run, it will cause an NPE to occur trying to store the image
			 * or looping in the movie array
			 */
			if (_movieData == null) {
				return;
			}

			boolean addedPic = false;
			LongList indexList = new LongList(2);

			// we should run out of cache before this ever goes off
			if ((pictureData.length + _currentCacheSize) <= _cacheMax) {
				// optimize lookup, start at the last index found
				int i = _lastPicIndex;
				int start = _lastPicIndex;
				// The scan relies on _movieData being sorted by ascending time. Passing the time
				// restarts the scan from 0 once, unless a match was already found or the scan
				// began at 0, because matching entries sit next to each other. Several entries may
				// share one time, and all of them are collected.
				while (i < _movieData.length) {
					// restart from the beginning if we are already past the time
					if (_movieData[i].getTime() > time) {
						if (addedPic || start == 0) {
							break;
						} else {
							start = 0;
							i = 0;
						}
					}

					if (_movieData[i].getTime() == time) {
						addedPic = true;
						_movieData[i].setSize(pictureData.length);
						_lastPicIndex = i;
						indexList.add(i);
					}

					i++;

				} // end while

				// create filename from current time
				FileOutputStream out = null;
				// Entries that share a time also share one file. It is written only when absent,
				// so a repeated time never adds its size twice.
				File file = new File(_cacheDir, _cachePrefix + time);

				try {
					if (!file.exists()) {
						file.deleteOnExit();
						out = new FileOutputStream(file);
						out.write(pictureData);
						_currentCacheSize += pictureData.length;
					}

					if (_currentCacheSize >= _cacheMax) {
						_cacheLoader.stopPictureRequest();
					}
				} catch (IOException e) {
				} // ignore problem
				finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}

				// store data that image exists in memory cache
				if (addedPic && _movieData != null) {
					int j;
					for (j = 0; j < indexList.size(); j++) {
						_movieData[(int) indexList.get(j)].setInCache(true);
					}
				}

				doNotify = true;
			} else {
				// stop the frame grabbing, cache max was reached
				_cacheLoader.stopPictureRequest();
			}
		}

		/* don't send notify when synchronized */
		if (doNotify) {
			notifyPostCacheListeners(new CacheEvent(this, CacheEvent.CLIP_IMAGE_AVAILABLE, time));
		}
	}

	/**
	 * Stores the audio data for the given time.
	 */
	public void addAudio(long time, byte[] audioData) {
		if (_cacheDir == null || audioData == null) {
			return;
		}

		// optimize lookup, start at the last index found
		int start = _lastAudioIndex;
		for (int i = _lastAudioIndex; i < _audioData.length; i++) {
			// restart from the beginning if we are already past the time
			if (_audioData[i].getTime() > time) {
				if (start == 0) {
					break;
				}
				start = 0;
				i = 0;
			}

			if (_audioData[i].getTime() == time) {
				_audioData[i].setData(audioData);

				_audioData[i].setInCache(true);
				_lastAudioIndex = i;

				notifyPostCacheListeners(new CacheEvent(this, CacheEvent.CLIP_AUDIO_AVAILABLE, time));
				break;
			}
		}
	}

	/**
	 * Gets the Movie Frame for the given time. If parameter isAdjusting is 'true'
	 * the data currently being handled it being moved.
	 */
	public MovieFrame getMovieFrame(long time, boolean isAdjusting) throws NotInCacheException {
		MovieFrame frame = new MovieFrame();
		updateMovieFrame(time, isAdjusting, frame);
		return frame;
	}

	public void updateMovieFrame(long time, boolean isAdjusting, MovieFrame frame) throws NotInCacheException {
		if (!isAdjusting) {
			synchronized (_cachePrefix) {
				_lastRequestedTime = time;
			}
		}

		File file = new File(_cacheDir, _cachePrefix + time);
		try {
			frame.read(file);
			_picWasInCache = true;
		} catch (FileNotFoundException fnf) {
			if (_cacheLoader != null) {
				// stop picture retrieval
				_cacheLoader.stopPictureRequest();
			}
			// A miss sends the next worker pass into its download branch, which requests pictures
			// from the mark onward.
			_picWasInCache = false;

			throw new NotInCacheException("Image for time: " + time + " is not in cache.");
		} catch (IOException ioe) {
			// ignore problem
		} finally {
			// This wakes the worker so it re-evaluates from the new requested time.
			if (!isAdjusting) {
				synchronized (_cachePrefix) {
					_cachePrefix.notify();
				}
			}
		}
	}

	/**
	 * Gets the audio data for the given time.
	 */
	public byte[] getAudio(long time) throws NotInCacheException {
		byte[] buffer = null;

		if (_audioData != null) {
			for (int i = 0; i < _audioData.length; i++) {
				if (_audioData[i].getTime() == time) {
					buffer = _audioData[i].getData();
					break;
				}
			}
		}

		// The result is null when the audio array is unset or no entry has this time; this method
		// never throws NotInCacheException.
		return buffer;
	}

	/**
	 * Gets the CacheLoader's array of AudioData
	 */
	public AudioData[] getAllAudio() {
		return (_cacheLoader.getAllAudio());
	}

	/**
	 * Returns the MovieData
	 */
	public MovieData[] getMovieData() {
		return (_movieData);
	}

	/**
	 * Returns the AudioData
	 */
	public AudioData[] getAudioData() {
		return (_audioData);
	}

	/**
	 * This method should be called by "outside" objects for retrieving the data.
	 */
	public void fetchClipInfo(final long startTime, final long endTime, final IProgressCallback progress) {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				getClipInfo(startTime, endTime, progress);
				notifyPostCacheListeners(new CacheEvent(Cache.this, CacheEvent.CLIP_DATA_AVAILABLE));
			}
		};

		Thread cacheJob = new Thread(job);
		cacheJob.setName("Cache Job: " + new Date(startTime));
		synchronized (cacheJobsMutex) {
			// The thread is registered so dispose() can interrupt it.
			cacheJobs.add(cacheJob);
		}
		cacheJob.start();
	}

	/**
	 * Get the signatures
	 */
	public byte[][] getSignatures() {
		return (_cacheLoader.getSignatures());
	}

	/**
	 * This method should be called to start getting the data.
	 */
	void getClipInfo(long startTime, long stopTime, IProgressCallback progress) {
		if (_cacheLoader == null) {
			return;
		}

		_movieData = _cacheLoader.getClipData(startTime, stopTime, progress);

		if (_movieData != null && _movieData.length > 0) {
			// The last entry's time is taken as the clip end, which assumes ascending order.
			_clipEnd = _movieData[_movieData.length - 1].getTime();
		}

		// The loader is checked again because dispose() may clear it while getClipData runs on the
		// job thread.
		if (_cacheLoader != null) {
			_audioData = _cacheLoader.getAudioData(startTime, stopTime);
		}
	}

	/**
	 * This method requests the CacheLoader to start to fetch pictures. This call
	 * will stop the CacheLoader from fetching a clip to fetch the picture.
	 */
	public void fetchClip(long startTime, long stopTime) {
		// A false flag routes the next worker pass to its download branch.
		_picWasInCache = false;
		_lastRequestedTime = startTime;

		synchronized (_cachePrefix) {
			_cachePrefix.notify();
		}
	}

	/**
	 * Checks the cache to see if a picture exists for a given time.
	 */
	public boolean containsPicture(long time) {
		boolean exists;

		synchronized (this) {
			File temp = new File(_cacheDir, _cachePrefix + time);
			// This tests the file on disk, not the isInCache flag.
			exists = temp.exists();
		}

		return exists;
	}


	/**
	 * Checks the given image index to see if it exists in the cache.
	 */
	public boolean containsPictureByIndex(int index) {
		boolean inCache = false;

		// make sure movieData array is setup
		if (_movieData != null && (index >= 0 && index < _movieData.length)) {
			inCache = containsPicture(_movieData[index].getTime());
		}

		return inCache;
	}


	/**
	 * Removes the indexed picture from the cache.
	 */
	private void removeImage(int index) {
		// The size is subtracted only when the entry is flagged, so a second removal leaves
		// _currentCacheSize unchanged.
		if (_movieData[index].isInCache()) {
			_movieData[index].setInCache(false);
			_currentCacheSize -= _movieData[index].getSize();
		}

		File temp = new File(_cacheDir, _cachePrefix + _movieData[index].getTime());
		temp.delete();
	}

	/**
	 * This method loops in a separate thread to decide whether or not to keep the
	 * current picture loading based upon the amount in the cache and the position
	 * in the clip the current picture load is currently at.
	 */
	@Override
	public void run() {
		long lastRequestedTime;
		boolean picWasInCache;
		boolean firstRequest = true;
		_checkCache = true;

		while (_checkCache) {
			/*
			 * The lastRequestedTime and picWasInCache variables must be used synchronously.
			 * This prevents the values from changing while processing.
			 */
			synchronized (_cachePrefix) {
				lastRequestedTime = _lastRequestedTime;
				picWasInCache = _picWasInCache;
			}

			if (_movieData != null && lastRequestedTime != -1) {
				// This branch handles a hit. It measures the contiguous cached run just after the
				// requested time; lastInFrontOfMark is the run's last index, or -1 if the next
				// frame is missing.
				long totalInFrontOfMark = 0;
				int index = -1;
				int lastInFrontOfMark = -1;
				if (picWasInCache && _checkCache) {
					// get the selected index and the size of the images in front of current mark
					for (int i = 0; i < _movieData.length; i++) {
						if (_movieData[i].getTime() > lastRequestedTime) {
							if (_movieData[i].isInCache()) {
								totalInFrontOfMark += _movieData[i].getSize();
								lastInFrontOfMark = i;
							} else {
								break;
							}
						} else if (_movieData[i].getTime() == lastRequestedTime) {
							index = i;
						}
					} // end for

					int threshold = (int) (0.6 * _cacheMax);

					// we should stop if the size in front of mark is too great
					if (totalInFrontOfMark < threshold && _checkCache) {
						// A mark that is missing or on the last frame falls back to frame 0.
						if (index == -1 || index == _movieData.length - 1) {
							index = 0;
						}

						if (index != 0 || !_movieData[0].isInCache()) {
							// check the total cache size for the movie
							int totalInCache = 0;
							boolean allInCache = true;
							for (int i = 0; i < _movieData.length; i++) {
								if (_movieData[i].isInCache()) {
									totalInCache += _movieData[i].getSize();
								} else {
									allInCache = false;
								}
							} // end for

							// remove behind mark if total is too much
							if (!allInCache) {
								boolean removedPics = false;
								// Eviction stops five frames short of the mark, so a short lead-in
								// stays cached.
								for (int i = 0; i < index - 5 && totalInCache > threshold && _checkCache; i++) {
									if (_movieData[i].isInCache()) {
										totalInCache -= _movieData[i].getSize();
										removeImage(i);
										removedPics = true;
									}
								}

								// remove audio if necessary
								if (removedPics && _audioData != null) {
									int j;
									for (j = 0; j < _audioData.length; j++) {
										if (_audioData[j].getTime() + _audioData[j].getDuration() < lastRequestedTime) {
											_audioData[j].setInCache(false);
											_audioData[j].setData(null);
										}
									}
								}

								// remove ahead of mark if total is too much
								for (int i = _movieData.length - 1; i > lastInFrontOfMark && totalInCache > threshold
										&& _checkCache; i--) {
									// Eviction works back from the far end and never touches the
									// contiguous run ahead of the mark.
									if (_movieData[i].isInCache()) {
										totalInCache -= _movieData[i].getSize();
										removeImage(i);
									}
								}

								if (lastInFrontOfMark != _movieData.length - 1 && _checkCache) {
									// start after the last cached frame in front of the mark, if any
									if (lastInFrontOfMark != -1) {
										index = lastInFrontOfMark + 1;
									}

									// The window is 600000 ms past the start frame, capped at
									// _clipEnd. For example, a start at 1000 gives an end of
									// 601000.
									long end = _movieData[index].getTime() + 600000; // 10 minutes
									// don't go past end
									if (end > _clipEnd) {
										end = _clipEnd;
									}

									boolean anyInFront = false;
									// Walking back from the window's end, the first uncached frame
									// found after a cached tail becomes the new end, so that tail
									// is not fetched again. For example, if frames 500000 to
									// 601000 are cached and 499000 is not, end becomes 499000.
									for (int i = _movieData.length - 1; i > index; i--) {
										if (_movieData[i].getTime() > end) {
											continue;
										}

										if (!_movieData[i].isInCache()) {
											if (anyInFront) {
												end = _movieData[i].getTime();
											}

											break;
										} else {
											anyInFront = true;
										}
									} // end outer for

									_cacheLoader.getPictures(_movieData[index].getTime(), end, true);
								}
							}
						}
					}
				} // end if
				else {
					// If there are any images in cache remove ones that have already been viewed
					// else, download some data
					if (_movieData != null) {
						long end;

						// first time running here we will not remove any images or go with the index
						// set
						if (!firstRequest) {
							for (int i = 0; i < _movieData.length; i++) {
								if (_movieData[i].getTime() == lastRequestedTime) {
									index = i;
								}
							}
							// A requested time that matches no frame falls back to frame 0.
							if (index == -1) {
								index = 0;
							}

							// check the total cache size for the movie
							int totalInCache = 0;
							// set max timing for threshold
							int threshold = (int) (0.75 * _cacheMax);
							for (int i = 0; i < _movieData.length && _checkCache; i++) {
								if (_movieData[i].isInCache()) {
									totalInCache += _movieData[i].getSize();
								}
							} // end for

							// remove behind mark if total is too much
							boolean removedPics = false;
							// Unlike the hit branch, this evicts everything before the mark, with
							// no five-frame margin.
							for (int i = 0; i < index && totalInCache > threshold && _checkCache; i++) {
								if (_movieData[i].isInCache()) {
									totalInCache -= _movieData[i].getSize();
									removeImage(i);
									removedPics = true;
								}
							} // end outer for

							// remove audio if necessary
							if (removedPics && _audioData != null) {
								int j;
								for (j = 0; j < _audioData.length && _checkCache; j++) {
									if (_audioData[j].getTime() + _audioData[j].getDuration() < lastRequestedTime) {
										_audioData[j].setInCache(false);
										_audioData[j].setData(null);
									}
								}
							}

							// remove ahead of mark if total is too much
							for (int i = _movieData.length - 1; i > index && totalInCache > threshold
									&& _checkCache; i--) {
								if (_movieData[i].isInCache()) {
									totalInCache -= _movieData[i].getSize();
									removeImage(i);
								}
							} // end outer for

							end = _movieData[index].getTime() + 600000; // 10 minutes
							// don't go past end
							if (end > _clipEnd) {
								end = _clipEnd;
							}

							boolean anyInFront = false;
							for (int i = _movieData.length - 1; i > index; i--) {
								if (_movieData[i].getTime() > end) {
									continue;
								}

								if (!_movieData[i].isInCache()) {
									if (anyInFront) {
										end = _movieData[i].getTime();
									}

									break;
								} else {
									anyInFront = true;
								}
							} // end outer for

							// This advances index over the cached frames that start at the mark,
							// so the request begins at the last of them.
							for (int i = index; i < _movieData.length && _movieData[i].getTime() <= end && _checkCache
									&& _movieData[i].isInCache(); i++) {
								index = i;
							}
						} else {
							// The first pass requests the whole clip from frame 0 without evicting
							// anything.
							index = 0;
							end = _clipEnd;
							firstRequest = false;
						} // end if
						if (_movieData[index].getTime() <= end && _checkCache) {
							_cacheLoader.getPictures(_movieData[index].getTime(), end, true);
						}
					}
				}
			} // end if movie data

			/*
			 * wait for more data because we have either enough frames or nothing to process
			 */
			synchronized (_cachePrefix) {
				try {

					// we want to be sure we are using the most recent running sync data
					synchronized (_cachePrefix) {
						lastRequestedTime = _lastRequestedTime;
					}

					boolean doWait = false;

					// if we have a requested time and that time is not at the end and that time is
					// in the cache...
					// else we want to download images
					if (lastRequestedTime == -1 || lastRequestedTime == _clipEnd) {
						// With no request, or with the mark at the clip end, there is nothing to
						// fetch.
						doWait = true;
					} else if (containsPicture(lastRequestedTime)) {

						int totalInFrontOfMark = 0;
						// This sums the cached run ahead of the mark and waits when that run
						// reaches the last frame. A match on the mark also moves
						// _lastRequestedTime one frame forward, so the next pass measures from the
						// following frame.
						for (int i = 0; i < _movieData.length; i++) {
							if (_movieData[i].getTime() > lastRequestedTime) {
								if (!_movieData[i].isInCache()) {
									// a frame is not in the cache in front of current mark so
									// we have images to download
									break;
								} else {
									totalInFrontOfMark += _movieData[i].getSize();
									if (i == _movieData.length - 1) {
										doWait = true;
										break;
									}
								}
							} else if (lastRequestedTime == _movieData[i].getTime() && i < _movieData.length - 1) {
								// <i> is the current image, so move the requested time to the next frame
								_lastRequestedTime = _movieData[i + 1].getTime();
							}
						}

						// The worker waits once the cached run ahead holds half of _cacheMax,
						// which is 1073741823 bytes.
						int threshold = (int) (0.5 * _cacheMax);
						// see if the total we have is enough
						if (totalInFrontOfMark >= threshold && _checkCache) {
							doWait = true;
						}
					}

					if (doWait) {
						// There is no timeout, so only a notify or an interrupt wakes the worker.
						// An interrupt is swallowed, and the loop goes on while _checkCache holds.
						_cachePrefix.wait();
					}
				} catch (InterruptedException ie) {
				}

			} // end sync(_cachePrefix)

		} // end while(_checkCache)
	}
}
