/*
 * Builds the ISSLLibrary implementation, SSLLibrary, after checking its own arguments.
 * Construction loads the keystores and registers the https protocol with HttpClient for the whole
 * process, so each call replaces the previous registration.
 */
package com.obmenix.isxc.ssl;

import java.io.File;

import javax.net.ssl.SSLException;

/**
 * Constructs an {@link ISSLLibrary} instance
 */
public final class SSLLibraryFactory {

	/**
	 * Private, so instances come only through the static method.
	 */
	private SSLLibraryFactory() {

	}
	
	/**
	 * Creates an SSL library instance
	 * @param sslKeyStore the path to the SSL certificate store
	 * @param certAcceptor the callback to determine if user confirms a certificate or not
	 * @param port the port to use if a fully qualified URL isn't used
	 * @param fipsMode whether to use the FIPS-compatible key manager algorithm
	 * @return a new instance of an SSL library impl.
	 * @throws SSLException if the SSL library can't be initialized
	 * @throws NullPointerException if the sslKeyStore or certAcceptor are null
	 */
	public static ISSLLibrary createSSLLibrary(final File sslKeyStore,
			final ISSLCertificateAcceptor certAcceptor,
			final int port,
			final boolean fipsMode) throws SSLException, NullPointerException {
		// These checks repeat SSLLibrary's own, but report the factory's messages first.
		if (sslKeyStore == null)
			throw new NullPointerException("keystore file can't be null!");
		if (certAcceptor == null)
			throw new NullPointerException("certificate acceptor can't be null!");

		return new SSLLibrary(sslKeyStore, certAcceptor, port, fipsMode);
	}
}
