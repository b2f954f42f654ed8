/* Replacement for the outside SSL library: written from its callers in this project. */
package com.netbotz.ssl;

/**
 * How far a camera checks the server it sends to over SSL: not at all, its certificate, or its
 * certificate and host name.
 */
public enum SSLMode {
	NO_VERIFICATION, VERIFY_CERT, VERIFY_CERT_HOSTNAME;

	/**
	 * @param index 0, 1 or 2, in the order above
	 */
	public static SSLMode getInstance(int index) {
		return values()[index];
	}
}
