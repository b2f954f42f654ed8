/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable.sensor;

import com.netbotz.parser.variable.Variable;

/**
 * A sensor as an appliance describes it: its GUID, its class path and the units it reads in.
 */
public class NbSensor extends Variable {

	private static final long	serialVersionUID	= 1L;

	private final String		guid;
	private final String		classPath;
	private final String		unitsId;

	/**
	 * @param unitsId the id of its units, null for a state sensor
	 */
	public NbSensor(String id, String guid, String label, String classPath, String unitsId) {
		super(id, label);
		this.guid = guid;
		this.classPath = classPath;
		this.unitsId = unitsId;
	}

	public String getGuid() {
		return guid;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getUnitsId() {
		return unitsId;
	}
}
