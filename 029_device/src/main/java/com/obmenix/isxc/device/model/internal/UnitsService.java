/*
 * Requests the server's unit definitions at startup and builds one SensorValueCalculator from
 * them. Every format request and calculation context reads that shared calculator, so they work
 * only between loadModel and unloadModel.
 */
package com.obmenix.isxc.device.model.internal;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.Units;
import com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

/**
 * Loads the server's units and shows every sensor value in the sensor's display units.
 */
public class UnitsService extends AbstractStartupService implements IUnitsService {

	private static final String				UNITS	= "/nbc/compress/sensor/units";

	/**
	 * volatile, so a calculator set or cleared during load or unload is seen by other threads.
	 */
	private volatile SensorValueCalculator	calculator;

	@Override
	public String getTaskMessage() {
		return "Loading units...";
	}

	@Override
	public boolean loadModel() {
		ListRequester<Units> req = new ListRequester<Units>(UNITS);
		req.run();
		// On failure any earlier calculator is left in place, and the step reports failure.
		if (!req.isSuccess()) {
			return false;
		}
		calculator = new SensorValueCalculator(req.getResult());
		return true;
	}

	@Override
	public void unloadModel() {
		calculator = null;
	}

	@Override
	public SensorValueCalculator getSensorValueCalculator() {
		return calculator;
	}

	/**
	 * @return the sensor's display units, with as many fraction digits as they define (none for a
	 *         sensor without units), the short label shown and thousands grouped
	 */
	@Override
	public UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor) {
		Units units = calculator.getUnits(sensor.getDisplayUnitsId());
		// Units the calculator does not know give zero fraction digits; units that define 1
		// decimal give 1, passed as both digit counts.
		int decimals = units == null ? 0 : units.getDecimals();
		return new UserNumSensorFormatRequestImpl(sensor.getDisplayUnitsId(), decimals, decimals, true, true);
	}

	@Override
	public SensorCalculationContext getSensorCalculationContext(Sensor sensor) {
		// The context is built from the same format request, so calculated values follow the
		// display units chosen above.
		return sensor.getCalculatedValueContext(calculator, null, true, getUserSensorFormatRequest(sensor));
	}
}
