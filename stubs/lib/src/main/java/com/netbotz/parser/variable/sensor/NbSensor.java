/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable.sensor;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import com.netbotz.parser.datatype.DataType;
import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.datatype.NumberType;
import com.netbotz.parser.variable.NbUnits;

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

	private HashMap<String, DataType>	settings;
	private DataType					value;
	private String[]					enumeration;
	private String						portLabel;
	private String						printfFormat;

	/**
	 * @return the sensor's setting with the id (e.g. "nbMinVal", "nbMaxVal", "nbValInc"), null if
	 *         it has none
	 */
	public DataType get(String id) {
		return settings != null ? settings.get(id) : null;
	}

	/**
	 * @return the current reading, null when there is none
	 */
	public DataType getValue() {
		return value;
	}

	/**
	 * @param value the current reading: a number, or the state number of a state sensor as text
	 */
	public void setValue(DataType value) {
		this.value = value;
	}

	/**
	 * @return the names of the states a state sensor reads, by state number
	 */
	public String[] getEnum() {
		return enumeration != null ? enumeration : new String[0];
	}

	public void setEnum(String[] enumeration) {
		this.enumeration = enumeration;
	}

	public String getPortLabel() {
		return portLabel;
	}

	/**
	 * @return the Formatter pattern a reading is shown with
	 */
	public String getPrintfFormat() {
		return printfFormat != null ? printfFormat : "%.1f";
	}

	/**
	 * @return the sensor's units, from the units by id; null for a state sensor
	 */
	public NbUnits getUnits(Map<String, NbUnits> unitsMap) {
		return unitsId != null ? unitsMap.get(unitsId) : null;
	}

	/**
	 * @return the current reading as shown: a state's name, or a number in the units shown
	 */
	public String getDisplayValue(Map<String, NbUnits> unitsMap) {
		if (value == null) {
			return "";
		}
		if (!(value instanceof NumberType)) {
			int state = Integer.parseInt(value.getStringValue());
			return state < getEnum().length ? getEnum()[state] : value.getStringValue();
		}
		return getDisplayValue(unitsMap, new DoubleType(((NumberType) value).doubleValue()), false);
	}

	/**
	 * @param difference whether the number is a difference of two readings
	 * @return the number in the units shown, with their label
	 */
	public String getDisplayValue(Map<String, NbUnits> unitsMap, DoubleType number, boolean difference) {
		NbUnits units = getUnits(unitsMap);
		double shown = number.doubleValue();
		if (units != null && units.needsConversion()) {
			shown = units.convert(shown, difference);
			units = units.getAlternateUnits(unitsMap);
		}
		String text = new Formatter().format(getPrintfFormat(), shown).toString();
		return units != null ? text + " " + units.getShortLabel() : text;
	}
}
