package com.obmenix.isxc.clipplayer.player;

/**
 * The <code>CacheListener</code> interface is implemented by classes that will
 * want to monitor the status of a <code>Cache</code>. After implementing it in
 * a particular class, add the new <code>CacheListener</code> to the
 * <code>Cache</code> via its <code>addCacheListener()</code> method. When the
 * <code>Cache</code> data is ready, the registered listener will be notified.
 *
 * @see Cache
 * @see MPEGEncodeCacheListener
 */
public interface CacheListener {

	/**
	 * Performs desired operations when the cache data is ready for use.
	 */
	void cacheUpdate(CacheEvent ev);

}
