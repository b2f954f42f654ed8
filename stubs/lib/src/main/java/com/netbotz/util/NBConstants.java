/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.File;

/**
 * Where the client keeps its files.
 */
public final class NBConstants {

	private NBConstants() {
	}

	/**
	 * @return user.home/.isxc, the folder the client initializes its HTTP library with
	 */
	public static File getHomeDirectory() {
		return new File(System.getProperty("user.home"), ".isxc");
	}
}
