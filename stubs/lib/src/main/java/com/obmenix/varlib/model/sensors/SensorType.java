/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;
import java.util.Objects;

/**
 * A kind of sensor as a user picks it: a class path and a sensor label, and whether a device measures
 * such sensors or the server computes them from other sensors (external).
 */
public class SensorType implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/** The origin of sensors that a device measures. */
	public static final int		DEVICE				= 0;

	/** The origin of sensors that the server computes from other sensors. */
	public static final int		EXTERNAL			= 1;

	private final String		classPath;
	private final String		label;
	private final int			origin;

	/**
	 * @param origin DEVICE or EXTERNAL
	 */
	public SensorType(String classPath, String label, int origin) {
		this.classPath = classPath;
		this.label = label;
		this.origin = origin;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getLabel() {
		return label;
	}

	public boolean isExternal() {
		return origin == EXTERNAL;
	}

	/**
	 * @return whether the sensor has this type's class path and label
	 */
	public boolean isType(Sensor sensor) {
		return classPath.equals(sensor.getClassPath()) && label.equals(Sensor.getLabel(sensor));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SensorType)) {
			return false;
		}
		SensorType other = (SensorType) obj;
		return classPath.equals(other.classPath) && label.equals(other.label) && origin == other.origin;
	}

	@Override
	public int hashCode() {
		return Objects.hash(classPath, label, origin);
	}
}
