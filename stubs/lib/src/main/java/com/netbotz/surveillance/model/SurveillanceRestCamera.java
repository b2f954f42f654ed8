/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

/**
 * The camera of a REST surveillance device.
 */
public class SurveillanceRestCamera extends SurveillanceCamera {

	private static final long	serialVersionUID	= 1L;

	public SurveillanceRestCamera(String uid, String label, SurveillanceRestDevice surveillanceDevice) {
		super(uid, label, surveillanceDevice);
	}
}
