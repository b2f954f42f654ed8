/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices.impl;

import com.obmenix.varlib.model.devices.Pod;

/**
 * The virtual pod of the central server that holds the sensors computed from other sensors; no
 * hardware stands behind it.
 */
public class CustomSensorPodImpl extends Pod {

	private static final long	serialVersionUID	= 1L;

	public CustomSensorPodImpl(String id, String label, String parentId) {
		super(id, label, "Virtual", parentId);
	}
}
