/* Replacement for the outside update retrieval library: written from its callers in this project. */
package com.obmenix.updateRetrieval;

import java.io.Serializable;

/**
 * Where the server retrieves firmware updates from, whether test builds count and whether newer
 * (upgrade) or older versions are offered; the version counts the changes.
 */
public class UpdateRetrievalSettings implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		updateUrl;
	private final Boolean		isDevFlag;
	private final Boolean		isUpgrade;
	private int					version;

	/**
	 * No URL, no test builds, upgrades.
	 */
	public UpdateRetrievalSettings() {
		this("", Boolean.FALSE, Boolean.TRUE);
	}

	public UpdateRetrievalSettings(String updateUrl, Boolean isDevFlag, Boolean isUpgrade) {
		this.updateUrl = updateUrl;
		this.isDevFlag = isDevFlag;
		this.isUpgrade = isUpgrade;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public Boolean getIsDevFlag() {
		return isDevFlag;
	}

	public Boolean getIsUpgrade() {
		return isUpgrade;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
