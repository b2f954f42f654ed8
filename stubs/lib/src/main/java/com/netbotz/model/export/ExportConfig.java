/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.export;

import java.io.Serializable;

/**
 * Where the server sends the files of reports: a label and the target's URL, such as
 * "ftp://host:21/reports". The server numbers each export it creates.
 */
public class ExportConfig implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				id;
	private final String		label;
	private final String		url;

	public ExportConfig(String id, String label, String url) {
		this.id = id;
		this.label = label;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}
}
