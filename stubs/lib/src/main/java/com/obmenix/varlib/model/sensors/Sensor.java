/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.util.HashMap;

import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Severity;

/**
 * A sensor of a device (its pod): what it measures (its class path), its label, its current value
 * and its string properties, among them the units it reads in ("nbUnitsID") and the units it is shown
 * in ("nbDisplayUnitsID"). Two sensors are equal when their ids are.
 */
public abstract class Sensor extends PersistentImpl {

	private static final long				serialVersionUID	= 1L;

	/** The property naming the units the sensor reads in. */
	public static final String				UNITS_ID			= "nbUnitsID";

	/** The property naming the units the sensor is shown in, when they differ from its own. */
	public static final String				DISPLAY_UNITS_ID	= "nbDisplayUnitsID";

	private final String					podId;
	private final String					label;
	private final String					classPath;
	private final HashMap<String, String>	properties			= new HashMap<String, String>();

	/**
	 * A sensor without id, device, label or class path, for subclasses that supply their own.
	 */
	protected Sensor() {
		this(null, null, null, null);
	}

	/**
	 * @param podId the id of the device the sensor belongs to
	 * @param classPath the kind of sensor, e.g. "/nbSensor/nbNumSensor/nbTempSensor"
	 */
	protected Sensor(String id, String podId, String label, String classPath) {
		super(id);
		this.podId = podId;
		this.label = label;
		this.classPath = classPath;
	}

	public String getPodId() {
		return podId;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the sensor's label, the empty string when it has none
	 */
	public static String getLabel(Sensor sensor) {
		String label = sensor.getLabel();
		return label == null ? "" : label;
	}

	public String getClassPath() {
		return classPath;
	}

	/**
	 * @return the property, or null when the sensor has none of that name
	 */
	public String getString(String key) {
		return properties.get(key);
	}

	public void setString(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * @return the severity of the current value
	 */
	public Severity getSeverity() {
		return getSensorValue().getSeverity();
	}

	/**
	 * @return the current value
	 */
	public abstract SensorValue<?> getSensorValue();

	/**
	 * Resolves how the value is to be calculated: the units it is read in and the units it is to be
	 * shown in.
	 * 
	 * @param svt translates raw values before they are calculated; the client passes none
	 * @param normalizeValue true to convert the value into the requested units, false to keep the
	 *            sensor's own
	 */
	public abstract SensorCalculationContext getCalculatedValueContext(SensorValueCalculator svc,
			ISensorValueTranslator svt, boolean normalizeValue, UserSensorFormatRequest ufr);

	/**
	 * @return the current value as calculated in the context and formatted as requested
	 */
	public abstract CalculatedSensorValue getCalculatedValue(SensorValueCalculator svc, ISensorValueTranslator svt,
			SensorCalculationContext calcContext, UserSensorFormatRequest ufr);

	/**
	 * @return the text of the current value as calculated in the context and formatted as requested
	 */
	public String getDisplayValue(SensorValueCalculator svc, ISensorValueTranslator svt,
			SensorCalculationContext calcContext, UserSensorFormatRequest ufr) {
		return getCalculatedValue(svc, svt, calcContext, ufr).getDisplayValue();
	}

	/**
	 * @return the short label of the units the sensor is shown in, the empty string when it has none
	 */
	public String getUnitsShortLabel(SensorValueCalculator svc, ISensorValueTranslator svt) {
		Units units = svc.getUnits(getDisplayUnitsId());
		return units == null ? "" : units.getShortLabel();
	}

	/**
	 * @return the units the sensor is shown in: its display units, else its own; null when it has no
	 *         units
	 */
	public String getDisplayUnitsId() {
		String displayUnitsId = getString(DISPLAY_UNITS_ID);
		return displayUnitsId == null ? getString(UNITS_ID) : displayUnitsId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Sensor && String.valueOf(getId()).equals(((Sensor) obj).getId());
	}

	@Override
	public int hashCode() {
		return String.valueOf(getId()).hashCode();
	}
}
