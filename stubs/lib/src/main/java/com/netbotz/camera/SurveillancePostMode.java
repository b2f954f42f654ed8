/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

/**
 * When a camera sends pictures to the server: on motion, during alerts, on both, or never.
 */
public enum SurveillancePostMode {
	MOTION, ALERTS, MOTION_ALERTS, DISABLED
}
