/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.ArrayList;

import com.netbotz.parser.datatype.DataType;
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

	private ArrayList<Parameter>	parameters;
	private String					sensorIdSlot;

	/**
	 * A setting of the threshold: its id and value.
	 */
	public static class Parameter implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private final String		id;
		private final DataType		setting;

		Parameter(String id, DataType setting) {
			this.id = id;
			this.setting = setting;
		}

		public String getId() {
			return id;
		}

		public DataType getSetting() {
			return setting;
		}
	}

	/**
	 * @return the parameter with the id, null if the threshold has none
	 */
	public Parameter getParameter(String id) {
		if (parameters != null) {
			for (Parameter parameter : parameters) {
				if (parameter.getId().equals(id)) {
					return parameter;
				}
			}
		}
		return null;
	}

	public void addParameter(String id, DataType setting) {
		if (parameters == null) {
			parameters = new ArrayList<Parameter>();
		}
		parameters.add(new Parameter(id, setting));
	}

	/**
	 * @return the "enabled" parameter; a threshold without it is enabled
	 */
	public boolean isEnabled() {
		Parameter enabled = getParameter("enabled");
		return enabled == null || Boolean.parseBoolean(enabled.getSetting().getStringValue());
	}

	/**
	 * @return the id of the sensor, in the slot the appliance reads it from
	 */
	public String getSensorIdSlot() {
		return sensorIdSlot;
	}

	public void setSensorIdSlot(String sensorIdSlot) {
		this.sensorIdSlot = sensorIdSlot;
	}

	/**
	 * A weekly schedule is seven day tokens separated by spaces, one hex digit per hour and one bit
	 * per quarter hour, a set bit meaning inactive; a short or missing token is filled with zeros.
	 * 
	 * @return whether the schedule leaves at least one quarter hour active
	 */
	public static boolean isScheduled(String schedule) {
		String[] days = schedule.trim().split(" +");
		if (days.length < 7) {
			return true;
		}
		for (String day : days) {
			if (day.length() < 24 || !day.toUpperCase().matches("F*")) {
				return true;
			}
		}
		return false;
	}
}
