/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

/**
 * A camera pod that the server reaches directly over its REST interface rather than through its
 * appliance.
 */
public class SurveillanceRestDevice extends SurveillanceDevice {

	private static final long	serialVersionUID	= 1L;

	public SurveillanceRestDevice(Bot bot, Pod pod) {
		super(bot, pod);
	}
}
