/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a device reports of itself: its serial number, the versions of its firmware, and further
 * named values (e.g. "fullmodel").
 */
public class ProductData implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private String						serialNumber;
	private String						applicationVersion;
	private String						aosVersion;
	private final Map<String, String>	values				= new HashMap<String, String>();

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * @return the version of the device's operating system
	 */
	public String getAosVersion() {
		return aosVersion;
	}

	/**
	 * @return the named value, or null when the device did not report it
	 */
	public String getValue(String name) {
		return values.get(name);
	}
}
