package com.obmenix.isxc.clipplayer.player;

import java.util.EventObject;

/**
 * The CacheEvent class is an event indicating that data is ready for download.
 *
 **/
public class CacheEvent extends EventObject {
	/**
	 * These are the operation codes returned by getCacheOperation().
	 */
	public static final int CLIP_DATA_AVAILABLE = 0;
	public static final int CLIP_IMAGE_AVAILABLE = 1;
	public static final int CLIP_AUDIO_AVAILABLE = 2;
	private int _cacheOperation;
	private long _cacheTime;

	/**
	 * Constructor for an event that occurs when the clip has been added or
	 * remapped.
	 */
	public CacheEvent(Object src, int cacheOperation) {
		// Events built without a time carry -1 as their cache time, as the CLIP_DATA_AVAILABLE
		// events sent by Cache do.
		this(src, cacheOperation, -1);
	}

	/**
	 * Constructor for event that occurs when an image has been added and indicates
	 * the time that the image was included into the cache.
	 */
	public CacheEvent(Object src, int cacheOperation, long cacheTime) {
		super(src);
		_cacheOperation = cacheOperation;
		_cacheTime = cacheTime;
	}

	/**
	 * Returns the cache opereation this object is describing.
	 */
	public int getCacheOperation() {
		return (_cacheOperation);
	}

	/**
	 * Returns the image timestamp for the data that exists in the cache.
	 */
	public long getCacheTime() {
		return (_cacheTime);
	}
}
