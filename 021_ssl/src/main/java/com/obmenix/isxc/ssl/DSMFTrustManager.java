/*
 * Decides whether a server's certificate chain is trusted. The chain first goes to the
 * keystore-backed X509TrustManager that the ISSLLibrary supplies. Only when that check throws
 * CertificateException is the leaf certificate handed to the ISSLCertificateAcceptor for a
 * decision. An accepted certificate is added to the library's keystore, and also to its file on
 * AlwaysAccepted, so later connections with that certificate pass the first check. Client chains
 * are not examined.
 */
package com.obmenix.isxc.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.X509TrustManager;

public class DSMFTrustManager implements X509TrustManager {

    private final ISSLCertificateAcceptor certAcceptor;
    private final ISSLLibrary keyStoreLib;

    /**
     * Both collaborators are used later without further checks, so null fails here rather than
     * during a handshake.
     */
    public DSMFTrustManager(final ISSLLibrary keyStoreLib, final ISSLCertificateAcceptor certAcceptor) throws NullPointerException {
        if (keyStoreLib == null) throw new NullPointerException("the keystore lib can't be null!");
        if (certAcceptor == null) throw new NullPointerException("the certificate checker can't be null");
        this.keyStoreLib = keyStoreLib;
        this.certAcceptor = certAcceptor;
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        /**
         * Client certificates are supposed to be trusted
         */
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
        // These argument checks throw IllegalArgumentException, not CertificateException, so
        // callers see them as programming errors rather than as trust rejections.
        if (authType == null) {
            throw new IllegalArgumentException("AuthType can't be null");
        } else if (authType.length() == 0) {
            throw new IllegalArgumentException("AuthType can't be empty");
        } else if (certs == null) {
            throw new IllegalArgumentException("Certificate chain can't be null");
        } else if (certs.length == 0) {
            throw new IllegalArgumentException("Certificate chain can't be empty");
        }
        SSLCertificate
                cert =
                null;
        try {
            // The wrapper is built before the keystore check so that the leaf certificate is ready
            // for confirmCertificate. If building it throws SSLException, the handler below
            // reports that as a keystore error.
            cert = new SSLCertificate(certs[0]);
            keyStoreLib.getTrustManager().checkServerTrusted(certs, authType);
        } catch (final CertificateException e) {
            // Any keystore rejection is passed to the acceptor and the original exception is
            // dropped. confirmCertificate either returns normally, which means trusted, or throws
            // its own CertificateException.
            confirmCertificate(cert);
        } catch (final SSLException e) {
            throw new CertificateException("Error with keystore", e);
        }
    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Accepted stores the certificate in memory only, and AlwaysAccepted also writes it to the
     * local keystore file. NotAccepted, or any other answer including null, rejects the
     * certificate. An SSLException from storing is rethrown without its cause.
     */
    private void confirmCertificate(final SSLCertificate cert) throws CertificateException {
        try {
            ISSLCertificateAcceptor.Response
                    response =
                    certAcceptor.acceptCertificate(cert);
            if (ISSLCertificateAcceptor.Response.Accepted.equals(response)) {
                keyStoreLib.addCertificate(cert, false);
            } else if (ISSLCertificateAcceptor.Response.AlwaysAccepted.equals(response)) {
                keyStoreLib.addCertificate(cert, true);
            } else {
                throw new CertificateException("User did not confirm certificate");
            }
        } catch (final SSLException e) {
            throw new CertificateException("Error parsing certificate");
        }
    }

}
