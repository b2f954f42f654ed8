package com.obmenix.isxc.device.model.device;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

/**
 * The units the server defines, and how the user is shown sensor values in them.
 */
public interface IUnitsService extends IStartupService {

	/**
	 * @return the calculator that converts values between the server's units
	 */
	SensorValueCalculator getSensorValueCalculator();

	/**
	 * @return how the sensor's value is shown: in its display units, with their fraction digits and
	 *         short label
	 */
	UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor);

	/**
	 * @return the units the sensor's value is read in and shown in, as the format request names
	 */
	SensorCalculationContext getSensorCalculationContext(Sensor sensor);
}
