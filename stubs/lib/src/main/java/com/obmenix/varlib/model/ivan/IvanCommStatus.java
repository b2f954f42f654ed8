/* Replacement for the outside model library: written from its callers in this project. */
package com.obmenix.varlib.model.ivan;

/**
 * How the server's connection to the remote monitoring service stands.
 */
public enum IvanCommStatus {
	UNKNOWN, CONNECTED, NOT_CONNECTED, COMM_ERROR
}
