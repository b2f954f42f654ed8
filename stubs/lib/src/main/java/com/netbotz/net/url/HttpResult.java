/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/**
 * The answer to one request. A successful result holds the open connection until close().
 */
public class HttpResult {

	private final HttpMethod	method;
	private final HttpError		error;

	HttpResult(HttpMethod method, HttpError error) {
		this.method = method;
		this.error = error;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public HttpError getError() {
		return error;
	}

	/**
	 * @return the HTTP status of the answer, 0 when none came
	 */
	public int getURLReturnCode() {
		return error == null ? 200 : error.getStatusCode();
	}

	public InputStream getInputStream() throws IOException {
		return method.getResponseBodyAsStream();
	}

	/**
	 * @return the whole answer's bytes
	 */
	public byte[] getResult() throws IOException {
		return method.getResponseBody();
	}

	public String getHeader(String name) {
		Header header = method == null ? null : method.getResponseHeader(name);
		return header == null ? null : header.getValue();
	}

	public void close() {
		if (method != null) {
			method.releaseConnection();
		}
	}
}
