/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and the server's message.
 */
public class HttpError extends Exception {

	private static final long	serialVersionUID	= 1L;

	private final int			statusCode;

	public HttpError(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
