/*
 * Keeps one in-memory JKS keystore that merges the JVM's cacerts file with a local keystore file.
 * From it, keyStoreUpdated derives a trust manager held in a static reference that every instance
 * shares. The constructor loads the stores, then wraps a DSMFTrustManager around this library in a
 * TLS socket factory. It registers that factory with Commons HttpClient as the process-wide
 * "https" protocol. Added and removed certificates are keyed by their MD5 fingerprint and change
 * the in-memory store, and optionally the local file. Each change republishes the trust manager,
 * and all store access synchronizes on the instance.
 */
package com.obmenix.isxc.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class SSLLibrary implements ISSLLibrary {

    private static final String HTTPS_PROTOCOL = "https";
    private static final String TLS_PROTOCOL = "TLS";
    private static final String JKS_KEYSTORE = "JKS";
    private static final String
            SYSTEM_KEY_STORE_FILE =
            System.getProperty("java.home") + "/lib/security/cacerts";
    /**
     * The same password is used to read and to write the local keystore file, while cacerts is
     * loaded without one.
     */
    private static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
    /**
     * This is static, so the most recent keyStoreUpdated of any instance sets what every
     * instance's getTrustManager returns. It is empty until the first keyStoreUpdated, which the
     * constructor runs before registering the socket factory.
     */
    private static final AtomicReference<X509TrustManager>
            TRUST_MANAGER =
            new AtomicReference<X509TrustManager>();

    private KeyStore keyStore;
    private File keyStoreFile;
    private final boolean fipsMode;

    /**
     * Order matters. The keystore and shared trust manager must exist before the DSMFTrustManager
     * created below can handle a handshake, because it reads getTrustManager. The port value
     * becomes the default port for https URLs that omit one.
     */
    public SSLLibrary(final File sslKeyStore, ISSLCertificateAcceptor certAcceptor, final int port,
                      final boolean fipsMode) throws SSLException, NullPointerException {
        if (sslKeyStore == null) throw new NullPointerException("the SSL keystore file can't be null!");
        if (certAcceptor == null) throw new NullPointerException("the certificate checker can't be null!");
        this.fipsMode = fipsMode;

        initializeKeystore(sslKeyStore);

        SSLSocketFactory
                sslFactory =
                createSocketFactoryImpl(new DSMFTrustManager(this, certAcceptor));

        ProtocolSocketFactory
                httpsFactory =
                new SSLProtocolSocketFactory(sslFactory);
        Protocol
                https =
                new Protocol(HTTPS_PROTOCOL, httpsFactory, port);
        // Registration is global to HttpClient, so after this every https connection it makes goes
        // through this socket factory.
        Protocol.registerProtocol(HTTPS_PROTOCOL, https);
    }

    /**
     * cacerts is loaded first and the local file's certificates are then copied in. An alias
     * already holding a certificate entry in cacerts keeps the system certificate. A local file
     * that fails to load counts as empty, as described in createKeyStore. The keystore file is
     * remembered first because later saves and local-only listings read it.
     */
    private void initializeKeystore(final File keystoreFile) throws SSLException {
        synchronized (this) {
            this.keyStoreFile = keystoreFile;

            try {
                // initialize the system keystore
                keyStore = createKeyStore(new File(SYSTEM_KEY_STORE_FILE), null);
                // initialize the custom keystore - entry by entry since mixing passwords
                KeyStore keyFile = createKeyStore(keystoreFile, KEYSTORE_PASSWORD);
                Enumeration<String> e = keyFile.aliases();
                while (e.hasMoreElements()) {
                    String alias = e.nextElement();
                    if (!keyStore.isCertificateEntry(alias)) {
                        keyStore.setCertificateEntry(alias, keyFile.getCertificate(alias));
                    }
                }
                keyStoreUpdated();
            } catch (final GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (final IOException e) {
                throw new SSLException(e);
            }
        }
    }

    /**
     * Rebuilds the trust and key manager factories from the current keyStore. Every add, and every
     * remove that touches the file, calls this method so that the published trust manager follows
     * the store. The key manager reads entries with a null password.
     */
    private void keyStoreUpdated() throws GeneralSecurityException {
        synchronized (this) {
            TrustManagerFactory
                    tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // use the NewSunX509 algorithm unless running in FIPS mode
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(fipsMode ? "X509" : "NewSunX509");
            tmf.init(keyStore);
            // the key store entries are accessed without a password
            List<KeyStore.Builder> builders = new ArrayList<KeyStore.Builder>();
            KeyStore.Builder
                    fsBuilder =
                    KeyStore.Builder.newInstance(keyStore,
                                                 new KeyStore.PasswordProtection(null));
            builders.add(fsBuilder);
            KeyStoreBuilderParameters params = new KeyStoreBuilderParameters(builders);
            kmf.init(params);
            // Only the first X509TrustManager is published. If the factory returns none, the
            // shared reference keeps its previous value.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    TRUST_MANAGER.set((X509TrustManager) tm);
                    break;
                }
            }
            SSLContext ctx = SSLContext.getInstance(TLS_PROTOCOL);
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
    }

    /**
     * @see com.obmenix.isxc.ssl.ISSLLibrary#createSocketFactory(TrustManager)
     */
    @Override
    public SSLSocketFactory createSocketFactory(final TrustManager trustManager) throws SSLException, NullPointerException {
        return createSocketFactoryImpl(trustManager);
    }

    /**
     * Only the supplied trust manager decides server trust in this context. Passing null for key
     * managers and for the SecureRandom leaves both to the provider's defaults.
     */
    private SSLSocketFactory createSocketFactoryImpl(final TrustManager trustManager) throws SSLException, NullPointerException {
        SSLSocketFactory retVal;
        if (trustManager == null) throw new NullPointerException("trust manager can't be null!");
        try {
            SSLContext ctx = SSLContext.getInstance(TLS_PROTOCOL);
            ctx.init(null, new TrustManager[]{trustManager}, null);
            retVal = ctx.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            throw new SSLException(e);
        }
        return retVal;
    }

    /**
     * @see ISSLLibrary#getTrustManager()
     */
    @Override
    public X509TrustManager getTrustManager() {
        // Returns the shared static trust manager, which may have been set by a different
        // SSLLibrary instance.
        return TRUST_MANAGER.get();
    }

    /**
     * @see ISSLLibrary#containsCertificate(SSLCertificate)
     */
    @Override
    public boolean containsCertificate(final SSLCertificate cert) throws SSLException, NullPointerException {
        if (cert == null) throw new NullPointerException("certificate can't be null!");
        boolean retVal;
        synchronized (this) {
            try {
                // The lookup uses the MD5 fingerprint because addCertificate stores entries under
                // it. Entries that came from cacerts or the local file under other aliases are
                // therefore not found here.
                String alias = cert.getMD5();
                retVal = keyStore.isCertificateEntry(alias);
            } catch (final KeyStoreException e) {
                throw new SSLException(e);
            }
        }
        return retVal;
    }

    /**
     * @see ISSLLibrary#getCertificates(boolean)
     */
    @Override
    public List<SSLCertificate> getCertificates(final boolean localOnly) throws SSLException {
        List<SSLCertificate> certs = new ArrayList<SSLCertificate>();
        KeyStore
                keys;
        // With localOnly, the file is read fresh, so the result holds no cacerts entries and is
        // empty if the file can't be loaded. Otherwise the merged in-memory store is listed. In
        // both cases non-X.509 entries are skipped.
        if (localOnly) {
            try {
                keys = createKeyStore(keyStoreFile, KEYSTORE_PASSWORD);
            } catch (final GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (final IOException e) {
                throw new SSLException(e);
            }
        } else {
            keys = keyStore;
        }
        synchronized (this) {
            try {
                Enumeration<String> e = keys.aliases();
                while (e.hasMoreElements()) {
                    String alias = e.nextElement();
                    Certificate c = keys.getCertificate(alias);
                    if (c instanceof X509Certificate) {
                        SSLCertificate
                                sslCert =
                                new SSLCertificate((X509Certificate) c);
                        certs.add(sslCert);
                    }
                }
            } catch (final KeyStoreException e) {
                throw new SSLException(e);
            }
        }
        return certs;
    }

    /**
     * @see ISSLLibrary#addCertificate(SSLCertificate, boolean)
     */
    @Override
    public void addCertificate(final SSLCertificate cert, final boolean saveToDisk) throws SSLException, NullPointerException {
        if (cert == null) throw new NullPointerException("certificate can't be null!");

        synchronized (this) {
            try {
                String alias = cert.getMD5();
                // Setting an existing alias replaces its entry, so adding the same certificate
                // twice leaves one entry.
                keyStore.setCertificateEntry(alias, cert.getX509Certificate());
                if (saveToDisk) {
                    KeyStore keys;
                    // The file is re-read rather than written from the in-memory store. This keeps
                    // cacerts entries out of it and preserves whatever the file already holds.
                    keys = createKeyStore(keyStoreFile, KEYSTORE_PASSWORD);
                    keys.setCertificateEntry(alias, cert.getX509Certificate());
                    saveToDisk(keys);

                }
                keyStoreUpdated();
            } catch (final GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (final IOException e) {
                throw new SSLException(e);
            }
        }
    }

    /**
     * @see ISSLLibrary#removeCertificate(SSLCertificate)
     */
    @Override
    public boolean removeCertificate(final SSLCertificate cert) throws SSLException, NullPointerException {
        if (cert == null) throw new NullPointerException("certificate can't be null!");
        boolean
                retVal = false;
        synchronized (this) {
            try {
                String alias = cert.getMD5();
                // True is returned only when the certificate was both in memory and in the local
                // file. A certificate held only in memory, such as one accepted without
                // AlwaysAccepted, is deleted from memory, but the method returns false and the
                // trust manager is not rebuilt.
                if (keyStore.isCertificateEntry(alias)) {
                    keyStore.deleteEntry(alias);
                    KeyStore keys;
                    keys = createKeyStore(keyStoreFile, KEYSTORE_PASSWORD);
                    // only save and reload if the local key store file holds the entry
                    if (keys.containsAlias(alias)) {
                        keys.deleteEntry(alias);
                        saveToDisk(keys);
                        keyStoreUpdated();
                        retVal = true;
                    }
                }
            } catch (final GeneralSecurityException e) {
                throw new SSLException(e);
            } catch (final IOException e) {
                throw new SSLException(e);
            }
        }
        return retVal;
    }

    /**
     * Overwrites the whole local file with the given store. The stream is closed even when store
     * throws.
     */
    private void saveToDisk(final KeyStore keystore) throws GeneralSecurityException, IOException {
        synchronized (this) {
            FileOutputStream out = new FileOutputStream(keyStoreFile);
            try {
                keystore.store(out, KEYSTORE_PASSWORD);
            } finally {
                out.close();
            }
        }
    }

    /**
     * A missing or zero-length file gives an empty, initialized store. When a password is given, a
     * load IOException, whether from a wrong password or corrupt data, also gives an empty store
     * that the next save writes over. Without a password, as for cacerts, the IOException
     * propagates.
     */
    private KeyStore createKeyStore(final File file, final char[] passwd) throws GeneralSecurityException, IOException {
        KeyStore retVal;
        retVal = KeyStore.getInstance(JKS_KEYSTORE);
        if (file.exists() && file.length() > 0) {
            InputStream input = new FileInputStream(file);
            try {
                retVal.load(input, passwd);
            } catch (final IOException e) {
                if (passwd == null) {
                    throw e;
                } else {
                    // the password didn't work, but keystore could also have  been corrupted
                    // so reinitialize and we'll write over it
                    retVal = KeyStore.getInstance(JKS_KEYSTORE);
                    // load(null) initializes an empty keystore, which must happen before any entry
                    // can be read or set.
                    retVal.load(null);
                }
            } finally {
                input.close();
            }
        } else {
            retVal.load(null);
        }
        return retVal;
    }

}
