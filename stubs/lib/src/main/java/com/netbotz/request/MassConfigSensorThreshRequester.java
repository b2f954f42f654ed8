/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.NbUnits;
import com.obmenix.isxc.util.Host;

/**
 * Reads one sensor of an appliance with the thresholds set on it. The answer is the variable set (the
 * sensor and its policy blocks), then the units the sensor reads in, by id.
 */
public class MassConfigSensorThreshRequester extends MassConfigSetRequester {

	private static final long		serialVersionUID	= 1L;

	private final NbPolicyClass		policyClass;
	private final String			sensorId;
	private final int				index;
	private final boolean			flag;
	private HashMap<String, NbUnits>	units				= new HashMap<String, NbUnits>();

	/**
	 * @param sensorId the id of the sensor on the appliance
	 * @param index as the callers give it (0)
	 * @param flag as the callers give it (false)
	 */
	public MassConfigSensorThreshRequester(Host host, NbPolicyClass policyClass, String sensorId, int index,
			boolean flag) {
		super(host);
		this.policyClass = policyClass;
		this.sensorId = sensorId;
		this.index = index;
		this.flag = flag;
	}

	public String getSensorId() {
		return sensorId;
	}

	/**
	 * @return the units of the sensor, by id
	 */
	public Map<String, NbUnits> getUnits() {
		return units;
	}

	@SuppressWarnings("unchecked")
	@Override
	void readResult(ObjectInputStream input) throws IOException, ClassNotFoundException {
		super.readResult(input);
		units = (HashMap<String, NbUnits>) input.readObject();
	}
}
