/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import com.netbotz.parser.variable.sensor.NbSensor;

/**
 * A threshold set on a sensor: of one policy class, on the sensor with that GUID.
 */
public class NbPolicyBlock extends Variable {

	private static final long	serialVersionUID	= 1L;

	private final String		policyClassId;
	private final String		sensorGuid;

	/**
	 * A new threshold, without id yet.
	 */
	public NbPolicyBlock(NbSensor sensor, NbPolicyClass policyClass, String label) {
		super(null, label);
		policyClassId = policyClass.getId();
		sensorGuid = sensor.getGuid();
	}

	public String getPolicyClassId() {
		return policyClassId;
	}

	public String getSensorGuid() {
		return sensorGuid;
	}
}
