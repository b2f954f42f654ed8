/* Stand-in for the central server: the key it serves https with. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server's https key: a self-signed RSA key for 127.0.0.1 in a PKCS12 key store, made with the
 * JDK's keytool when the key store does not exist yet, so that no key is kept with the sources and
 * the same certificate is served at every start.
 */
final class ServerKey {

	private static final String	PASSWORD	= "stand-in";

	private ServerKey() {
	}

	/**
	 * @return a TLS context that serves the key in the key store, made first when missing
	 */
	static SSLContext sslContext(Path keyStore) throws IOException {
		if (!Files.exists(keyStore)) {
			make(keyStore);
		}
		try (InputStream input = Files.newInputStream(keyStore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(input, PASSWORD.toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot read the key store " + keyStore, e);
		}
	}

	private static void make(Path keyStore) throws IOException {
		Files.createDirectories(keyStore.toAbsolutePath().getParent());
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=127.0.0.1, O=Central Server Stand-in", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
				"-storepass", PASSWORD).inheritIO().start();
		try {
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make the key store " + keyStore);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
