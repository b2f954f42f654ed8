/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable.sensor;

/**
 * A sensor that reads a number.
 */
public class NbNumSensor extends NbSensor {

	private static final long	serialVersionUID	= 1L;

	public NbNumSensor(String id, String guid, String label, String classPath, String unitsId) {
		super(id, guid, label, classPath, unitsId);
	}
}
