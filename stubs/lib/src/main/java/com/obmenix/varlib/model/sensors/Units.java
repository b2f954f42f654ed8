/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;

/**
 * Units a sensor reads or is shown in, as the server defines them. Units of one kind (e.g.
 * "temperature") convert into each other through the kind's base units: base = value * factor +
 * offset.
 */
public class Units implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				uid;
	private String				shortLabel;
	private String				kind;
	private double				factor;
	private double				offset;
	private int					decimals;

	public String getUid() {
		return uid;
	}

	/**
	 * @return the label shown after a value, e.g. "°C"
	 */
	public String getShortLabel() {
		return shortLabel;
	}

	/**
	 * @return what the units measure; only units of the same kind convert into each other
	 */
	public String getKind() {
		return kind;
	}

	public double getFactor() {
		return factor;
	}

	public double getOffset() {
		return offset;
	}

	/**
	 * @return how many fraction digits a value in these units is shown with
	 */
	public int getDecimals() {
		return decimals;
	}
}
