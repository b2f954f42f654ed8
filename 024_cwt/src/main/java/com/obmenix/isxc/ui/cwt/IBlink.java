package com.obmenix.isxc.ui.cwt;

/**
 * Implementations report only whether blinking is on right now.
 */
public interface IBlink {

	/**
	 * Return true to indicate that blink should be turned on, false for off.
	 */
	boolean isActive();

}
