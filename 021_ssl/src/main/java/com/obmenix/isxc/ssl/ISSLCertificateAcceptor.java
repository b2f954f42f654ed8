/*
 * Callback asked to decide on a server certificate the keystore rejected.
 */
package com.obmenix.isxc.ssl;

public interface ISSLCertificateAcceptor {

    public Response acceptCertificate(final SSLCertificate cert);

    public enum Response {
        NotAccepted,
        Accepted,
        AlwaysAccepted
    }

}
