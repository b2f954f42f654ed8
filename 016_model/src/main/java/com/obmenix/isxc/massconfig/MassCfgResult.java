/*
 * Gives the outcome of one device's configuration, reported together with a MassCfgProgress.
 */
package com.obmenix.isxc.massconfig;

/**
 * How applying a configuration to one device ended.
 */
public enum MassCfgResult {
	SUCCEEDED, FAILED
}
