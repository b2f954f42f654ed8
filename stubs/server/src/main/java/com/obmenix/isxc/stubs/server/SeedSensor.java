/* Stand-in for the central server: the shape of a sensor in the data file it starts from. */
package com.obmenix.isxc.stubs.server;

/**
 * A sensor of the seed file: a number sensor when its class path is a number sensor's
 * (/nbSensor/nbNumSensor...), its value then a number in its units; else a state sensor, its value
 * the label of its state, one of its states (their labels by state number, comma-separated).
 */
final class SeedSensor {

	String	id;
	String	device;
	String	label;
	String	classPath;
	String	units;
	String	displayUnits;
	String	value;
	String	states;
}
