/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

/**
 * The frames per second of a REST camera, within its bounds.
 */
public class Nb750FrameRateSettings implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private int					rate;
	private int					min;
	private int					max;

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
