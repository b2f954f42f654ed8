/*
 * Tests the certificate store and trust manager against a keystore file in a temporary folder.
 * Saved certificates survive reopening the store, session certificates do not, and a trust check
 * trusts an unknown server certificate only when its acceptor agrees.
 */
package com.obmenix.isxc.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSLLibraryTest {

	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	private File			keyStore;
	private SSLCertificate	cert;

	@Before
	public void setUp() throws Exception {
		// Only names the file here, and each test starts with a fresh temporary folder.
		keyStore = new File(folder.getRoot(), "keystore");
		// Reads the test certificate from a PEM resource next to this class, and PEM text is
		// ASCII.
		try (InputStream in = getClass().getResourceAsStream("server.pem")) {
			cert = new SSLCertificate(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}

	private ISSLLibrary library(ISSLCertificateAcceptor acceptor) throws Exception {
		// Each call opens a new library on the same keystore file, so a later call shows what an
		// earlier one wrote to disk.
		return SSLLibraryFactory.createSSLLibrary(keyStore, acceptor, ISSLLibrary.DEFAULT_HTTPS_PORT, false);
	}

	@Test
	public void savedCertificateIsKeptOnDiskUntilRemoved() throws Exception {
		ISSLLibrary library = library(c -> ISSLCertificateAcceptor.Response.NotAccepted);
		assertFalse(library.containsCertificate(cert));
		// Removing a certificate that is absent returns false instead of throwing.
		assertFalse("nothing to remove yet", library.removeCertificate(cert));

		library.addCertificate(cert, true);
		assertTrue(library.containsCertificate(cert));
		// A second library reading the same file stands in for a restart.
		ISSLLibrary reopened = library(c -> ISSLCertificateAcceptor.Response.NotAccepted);
		assertTrue("saved to the keystore file", reopened.containsCertificate(cert));
		assertEquals(1, reopened.getCertificates(true).size());

		assertTrue(reopened.removeCertificate(cert));
		assertFalse(reopened.containsCertificate(cert));
		// A third library confirms that the removal reached the file as well.
		assertFalse(library(c -> ISSLCertificateAcceptor.Response.NotAccepted).containsCertificate(cert));
	}

	@Test
	public void sessionCertificateIsNotSaved() throws Exception {
		ISSLLibrary library = library(c -> ISSLCertificateAcceptor.Response.NotAccepted);
		library.addCertificate(cert, false);
		assertTrue(library.containsCertificate(cert));
		// The certificate was added without saving, so the first library knows it and a new one
		// reading the file does not.
		assertFalse(library(c -> ISSLCertificateAcceptor.Response.NotAccepted).containsCertificate(cert));
	}

	@Test
	public void unknownServerCertificateIsTrustedOnlyWhenTheUserAccepts() throws Exception {
		X509Certificate[] chain = { cert.getX509Certificate() };
		ISSLLibrary library = library(c -> ISSLCertificateAcceptor.Response.NotAccepted);

		// This acceptor refuses, so the check must throw and nothing is stored.
		DSMFTrustManager refusing = new DSMFTrustManager(library,
				c -> ISSLCertificateAcceptor.Response.NotAccepted);
		try {
			refusing.checkServerTrusted(chain, "ECDHE_ECDSA");
			fail("a refused certificate must not be trusted");
		} catch (CertificateException expected) {
			assertFalse(library.containsCertificate(cert));
		}

		// The library's own acceptor refuses, yet this trust manager's acceptor decides, and the
		// counter records how often it is asked.
		AtomicInteger asked = new AtomicInteger();
		DSMFTrustManager accepting = new DSMFTrustManager(library, c -> {
			asked.incrementAndGet();
			return ISSLCertificateAcceptor.Response.AlwaysAccepted;
		});
		accepting.checkServerTrusted(chain, "ECDHE_ECDSA");
		assertTrue(library.containsCertificate(cert));
		// An acceptor that returns null is enough here, since the test only asks whether the
		// library contains the certificate.
		assertTrue("always accepted means saved", library(c -> null).containsCertificate(cert));

		accepting.checkServerTrusted(chain, "ECDHE_ECDSA");
		// The second check finds the certificate already in the library and does not call the
		// acceptor, so the count stays at 1.
		assertEquals("a trusted certificate is not asked about again", 1, asked.get());
	}
}
