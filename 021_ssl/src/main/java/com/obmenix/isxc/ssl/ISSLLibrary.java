/*
 * Describes the keystore-backed SSL services: building socket factories around a chosen trust
 * manager, exposing the keystore's own X509TrustManager, and listing, checking, adding and
 * removing certificates. DSMFTrustManager depends on two of these calls. It uses getTrustManager
 * for its first trust check, and addCertificate to store certificates the user confirms. Because
 * addCertificate can persist a certificate, an answer given once can carry over to later runs that
 * read the same keystore file. Implementations report keystore and parsing trouble as SSLException
 * and null arguments as NullPointerException.
 */
package com.obmenix.isxc.ssl;

import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This interface defines all the SSL functionality in the DSMF
 */
public interface ISSLLibrary {

	/**
	 * Standard TCP port for HTTPS.
	 */
	public static final int DEFAULT_HTTPS_PORT = 443;

	/**
	 * Creates an SSLSocketFactory that uses the given trust manager
	 * @param trustManager the trust manager to use for this socket factory
	 * @return an SSLSocketFactory that uses the given trust manager
	 * @throws SSLException if the SSL context can't be created
	 * @throws NullPointerException if the trust manager is null
	 */
	public SSLSocketFactory createSocketFactory(final TrustManager trustManager) throws SSLException, NullPointerException;

	/**
	 * @return the X509TrustManager used by the underlying keystore
	 */
	public X509TrustManager getTrustManager();

	/**
	 * @param cert the certificate to check
	 * @return true if the keystore contains the certificate
	 * @throws SSLException if the cert can't be parsed or is invalid
	 * @throws NullPointerException if the cert is null
	 */
	public boolean containsCertificate(final SSLCertificate cert) throws SSLException, NullPointerException;

	/**
	 * Returns a list of certificates contained in the keystore
	 * @param localOnly true to list only the certificates stored in the local key store file
	 * @return a list of certificates
	 * @throws SSLException if the certificates can't be parsed
	 */
	public List<SSLCertificate> getCertificates(boolean localOnly) throws SSLException;

	/**
	 * Adds a certificate to the key store
	 * @param cert the certificate to add
	 * @param saveToDisk whether to write the certificate to disk
	 * @throws SSLException if the key store can't be read, written or updated
	 * @throws NullPointerException if the certificate is null
	 */
	public void addCertificate(final SSLCertificate cert, final boolean saveToDisk) throws SSLException, NullPointerException;

	/**
	 * Removes a certificate from the key store
	 * @param cert the certificate to remove
	 * @return true if the certificate was removed, false otherwise
	 * @throws SSLException if the key store can't be read, written or updated
	 * @throws NullPointerException if the certificate is null
	 */
	public boolean removeCertificate(final SSLCertificate cert) throws SSLException, NullPointerException;

}
