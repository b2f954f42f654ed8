/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

/**
 * Where a device stands.
 */
public class Location {

	private final String	genericLocation;

	public Location(String genericLocation) {
		this.genericLocation = genericLocation;
	}

	/**
	 * @return the place as the user typed it, e.g. "Rack A"
	 */
	public String getGenericLocation() {
		return genericLocation;
	}
}
