/* Replacement for the outside update retrieval library: written from its callers in this project. */
package com.obmenix.updateRetrieval;

/**
 * How often the server checks the update server; DISABLED for never.
 */
public enum UpdateCheckInterval {
	DISABLED, ONCE, DAILY, WEEKLY, MONTHLY
}
