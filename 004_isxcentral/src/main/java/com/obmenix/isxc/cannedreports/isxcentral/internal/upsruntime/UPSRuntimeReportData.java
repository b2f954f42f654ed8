/*
 * Holds the two sensors found for one UPS device, its runtime sensor and its battery-replacement
 * sensor. UPSRuntimeDataSet fills both while building its map, and either is null when no sensor
 * id matched.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime;

import com.obmenix.varlib.model.sensors.Sensor;

public class UPSRuntimeReportData {
	
	private Sensor upsRuntimeSensor;
	private Sensor batteryReplacementSensor;
	
	public Sensor getUpsRuntimeSensor() {
		return upsRuntimeSensor;
	}
	public void setUpsRuntimeSensor(Sensor upsRuntimeSensor) {
		this.upsRuntimeSensor = upsRuntimeSensor;
	}
	public Sensor getBatteryReplacementSensor() {
		return batteryReplacementSensor;
	}
	public void setBatteryReplacementSensor(Sensor batteryReplacementSensor) {
		this.batteryReplacementSensor = batteryReplacementSensor;
	}
	
	
	
}
