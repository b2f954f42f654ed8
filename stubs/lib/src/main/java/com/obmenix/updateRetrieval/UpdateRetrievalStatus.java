/* Replacement for the outside update retrieval library: written from its callers in this project. */
package com.obmenix.updateRetrieval;

/**
 * Where the server's retrieval of firmware updates from the update server stands: the check for new
 * updates, then the download of those found.
 */
public enum UpdateRetrievalStatus {
	INITIALIZED, CHECK_IN_PROGRESS, CHECK_COMPLETE, CHECK_ERROR, RETRIEVAL_IN_PROGRESS, RETRIEVAL_COMPLETE, RETRIEVAL_ERROR;

	public boolean isError() {
		return this == CHECK_ERROR || this == RETRIEVAL_ERROR;
	}
}
