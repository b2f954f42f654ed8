/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.security.SecureRandom;

/**
 * The shared source of random numbers.
 */
@SuppressWarnings("serial")
public final class NBCRandom extends SecureRandom {

	private static final NBCRandom	INSTANCE	= new NBCRandom();

	private NBCRandom() {
	}

	public static NBCRandom getInstance() {
		return INSTANCE;
	}
}
