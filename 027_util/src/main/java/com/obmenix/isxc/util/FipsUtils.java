/*
 * Reads the isxc.fips system property anew on every call and keeps no state.
 */
package com.obmenix.isxc.util;

/**
 * Tells whether the client runs in FIPS 140 mode: set with the system property isxc.fips=true.
 */
public final class FipsUtils {

	private FipsUtils() {
	}

	public static boolean isFipsMode() {
		return Boolean.getBoolean("isxc.fips");
	}
}
