package com.obmenix.isxc.clipplayer.player;

/**
 * Denotes that a requested image was not in the cache.
 */
@SuppressWarnings("serial")
public class NotInCacheException extends Exception {

	/**
	 * Thrown by cache frame lookups, and the AVI callback cancels the export on it.
	 */
	public NotInCacheException(String msg) {
		super(msg);
	}

}
