/*
 * Wraps an X509Certificate, either parsed from encoded text or given directly, and fills in all
 * derived data once in init. That data is the issuer and subject details as SSLConfig objects,
 * plus colon-separated hex SHA1 and MD5 fingerprints of the DER encoding. After construction the
 * getters only read these fields. The MD5 fingerprint string is what SSLLibrary uses as the
 * keystore alias. getPEM and toString render the certificate for export and display.
 */
package com.obmenix.isxc.ssl;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.xml.bind.DatatypeConverter;

public class SSLCertificate {

    private final static String MD5 = "MD5";
    private final static String SHA1 = "SHA1";
    /**
     * DateFormat is not thread-safe, so each thread lazily gets its own instance on its first
     * get(). The instance uses the default locale with a short date and a medium time.
     */
    private static final ThreadLocal<DateFormat>
            DATE_TIME_FORMAT =
            new ThreadLocal<DateFormat>() {
                @Override
                protected DateFormat initialValue() {
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                }

            };
    private final static String X_509 = "X.509";
    private X509Certificate x509Certificate;
    /**
     * issuedTo is the same object as issuedBy when the issuer and subject DNs are equal, and
     * isSelfSigned relies on that sharing.
     */
    private SSLConfig issuedBy;
    private SSLConfig issuedTo;
    private String sha1;
    private String md5;

    /**
     * @param x509String the X.509 encoded certificate string
     * @throws SSLException if the string can't be parsed
     */
    public SSLCertificate(final String x509String) throws SSLException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance(X_509);
            // getBytes uses the platform default charset. A null string throws
            // NullPointerException here, and that exception is not wrapped in SSLException.
            ByteArrayInputStream input = new ByteArrayInputStream(x509String.getBytes());

            init((X509Certificate) factory.generateCertificate(input));
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

    /**
     * @param x509Certficate the X.509 certificate
     * @throws SSLException if the certificate can't be parsed
     */
    public SSLCertificate(final X509Certificate x509Certficate) throws SSLException {
        // init throws SSLException when the certificate can't be encoded or its issuer or subject
        // name can't be parsed.
        init(x509Certficate);
    }

    /**
     * @return the X.509 certificate
     */
    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    /**
     * @return a hex encoded serial number
     */
    public String getSerialNumber() {
        // toByteArray gives big-endian two's-complement bytes, so a serial with its top bit set
        // gains a leading zero byte. For example, serial 255 gives bytes 0x00 0xFF and the result
        // "00:FF", while serial 10 gives "0A".
        byte[] aryBI = x509Certificate.getSerialNumber().toByteArray();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < aryBI.length; i++) {
            if (i != 0) {
                b.append(':');
            }
            // Masking maps the signed byte to 0..255, so byte -1 becomes 255, which prints as "ff"
            // and then "FF".
            int val = (int) aryBI[i] & 0xFF;
            String str = Integer.toHexString(val);
            if (str.length() == 1) {
                b.append('0');
            }
            b.append(str.toUpperCase(Locale.getDefault()));
        }
        return b.toString();
    }

    /**
     * @return the date this certificate was issued
     */
    public Date getIssuedOn() {
        return x509Certificate.getNotBefore();
    }

    /**
     * @return the date this certificate expires
     */
    public Date getExpires() {
        return x509Certificate.getNotAfter();
    }

    /**
     * @return true if the certificate is self-signed, false if it has a hierarchy
     */
    public boolean isSelfSigned() {
        // SSLConfig does not override equals, so this is a reference comparison. It is true only
        // when init shared one object because the issuer DN equalled the subject DN.
        boolean selfSigned = false;
        if (issuedBy != null) {
            selfSigned = issuedBy.equals(issuedTo);
        }
        return selfSigned;
    }

    /**
     * @return the information for the certificate that granted this certificate
     */
    public SSLConfig getIssuedBy() {
        return issuedBy;
    }

    /**
     * @return the information for which this certificate was granted to
     */
    public SSLConfig getIssuedTo() {
        return issuedTo;
    }

    /**
     * @return the SHA1 fingerprint for the certificate
     */
    public String getSHA1() {
        return sha1;
    }

    /**
     * @return the MD5 fingerprint for the certificate
     */
    public String getMD5() {
        return md5;
    }

    /**
     * @return the certificate in PEM format
     * @throws SSLException if the certificate can't be encoded
     */
    public String getPEM() throws SSLException {

        try {
            byte[] bytes = x509Certificate.getEncoded();

            // The Base64 text has no line breaks, so every character is copied and j counts them.
            // A newline follows each 64th character, so 130 characters become lines of 64, 64 and
            // 2.
            String certStr = DatatypeConverter.printBase64Binary(bytes);
            StringBuilder builder = new StringBuilder(certStr.length() + 64);
            int certLen = certStr.length();
            builder.append("-----BEGIN CERTIFICATE-----\n");
            int j = 0;
            for (int i = 0; i < certLen; i++) {
                char ch = certStr.charAt(i);
                if (ch != '\n') {
                    j++;
                    builder.append(ch);
                }
                // split every 64 chars
                if (j > 0 && (j % 64) == 0) {
                    builder.append('\n');
                }
            }
            builder.append("\n-----END CERTIFICATE-----\n");
            return builder.toString();
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // SSLConfig getters return null for DN parts the certificate lacks, and those parts print
        // as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("Issued To: \n");
        builder.append("\t        Common Name: ").append(issuedTo.getCommonName()).append('\n');
        builder.append("\t       Organization: ").append(issuedTo.getOrganization()).append('\n');
        builder.append("\tOrganizational Unit: ").append(issuedTo.getOrganizationalUnit()).append('\n');
        builder.append('\n');
        builder.append("Issued By: \n");
        builder.append("\t        Common Name: ").append(issuedBy.getCommonName()).append('\n');
        builder.append("\t       Organization: ").append(issuedBy.getOrganization()).append('\n');
        builder.append("\tOrganizational Unit: ").append(issuedBy.getOrganizationalUnit()).append('\n');
        builder.append('\n');
        builder.append(" Issued On: ").append(DATE_TIME_FORMAT.get().format(getIssuedOn())).append('\n');
        builder.append("Expires On: ").append(DATE_TIME_FORMAT.get().format(getExpires())).append('\n');
        builder.append('\n');
        builder.append("      SHA1: ").append(getSHA1()).append('\n');
        builder.append("       MD5: ").append(getMD5()).append('\n');
        return builder.toString();
    }

    /**
     * Formats the digest like getSerialNumber does: uppercase two-digit hex pairs joined by
     * colons. MD5 gives 16 pairs (47 characters) and SHA1 gives 20 pairs (59 characters).
     */
    private String getFingerPrint(final byte[] finger, final String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(finger);
            byte[] bytes = md.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0) {
                    builder.append(':');
                }
                int val = (int) bytes[i] & 0xFF;
                String str = Integer.toHexString(val);
                if (str.length() == 1) {
                    builder.append('0');
                }
                builder.append(str.toUpperCase(Locale.getDefault()));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // should never happen
            throw new IllegalArgumentException("invalid algorithm " + algorithm);
        }
    }

    private void init(final X509Certificate certificate) throws SSLException {
        try {
            x509Certificate = certificate;
            issuedBy = new SSLConfig(certificate.getIssuerDN());
            // Sharing the object when the DNs match is what later lets isSelfSigned return true.
            if (certificate.getIssuerDN().equals(certificate.getSubjectDN())) {
                issuedTo = issuedBy;
            } else {
                issuedTo = new SSLConfig(certificate.getSubjectDN());
            }
            // Both fingerprints are taken over the same DER bytes that getPEM encodes.
            byte[] bytes = certificate.getEncoded();
            sha1 = getFingerPrint(bytes, SHA1);
            md5 = getFingerPrint(bytes, MD5);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

}
