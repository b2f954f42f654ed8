/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

/**
 * Whether someone has taken charge of an alert.
 */
public enum AcknowledgmentStatus {
	UNACKNOWLEDGED, ACKNOWLEDGED
}
