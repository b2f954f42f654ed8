/* Replacement for the outside model library: written from its callers in this project. */
package com.obmenix.varlib.model.ivan;

import java.io.Serializable;

/**
 * A message of the remote monitoring service, with an optional link.
 */
public class IvanMessage implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		message;
	private final String		urlText;
	private final String		url;

	/**
	 * @param message the text, or null
	 * @param urlText the text of the link, or null
	 * @param url the address of the link, or null
	 */
	public IvanMessage(String message, String urlText, String url) {
		this.message = message;
		this.urlText = urlText;
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public String getUrlText() {
		return urlText;
	}

	public String getUrl() {
		return url;
	}
}
