/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What one request sends: the URL, its form parameters, the locale and the read timeout.
 */
public class HttpHints {

	private final URL			url;
	private final List<String[]>	parameters	= new ArrayList<String[]>();
	private Locale				locale;
	private int					timeout		= 60000;
	private HttpRequest			httpRequest;

	public HttpHints(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	public void addParameter(String name, String value) {
		parameters.add(new String[] { name, value });
	}

	public void addParameter(String name, int value) {
		addParameter(name, Integer.toString(value));
	}

	public List<String[]> getParameters() {
		return parameters;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param timeout the read timeout in milliseconds, 0 for none
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param httpRequest the body to send instead of the form parameters
	 */
	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}
}
