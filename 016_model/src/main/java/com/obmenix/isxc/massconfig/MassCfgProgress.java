/*
 * Holds an immutable pair of counts reported with each device's result; nothing here checks that
 * done stays between 0 and total or works out a fraction.
 */
package com.obmenix.isxc.massconfig;

import java.io.Serializable;

/**
 * How far the latest configuration run is: the devices done out of all its devices.
 */
public class MassCfgProgress implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final int			done;
	private final int			total;

	public MassCfgProgress(int done, int total) {
		this.done = done;
		this.total = total;
	}

	public int getDone() {
		return done;
	}

	public int getTotal() {
		return total;
	}
}
