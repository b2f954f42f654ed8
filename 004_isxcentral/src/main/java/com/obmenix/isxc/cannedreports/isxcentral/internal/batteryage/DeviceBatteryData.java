package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * DeviceBatteryData.java
 * 
 * 
 * This class is used store battery UPS device battery data like battery age and replacement status
 * for the report.
 */
public class DeviceBatteryData 
{
	/**  Reference to the device. */
	private final Device theDevice;
	/** Reference to the battery age sensor. */
	private Sensor theBatteryAgeSensor;
	/** Reference to the battery replacement status sensor. */
	private Sensor theBatteryLastReplacedSensor;
	
	/**
	 * Both sensors start null. Callers set them after lookup and treat null as "no such sensor".
	 */
	public DeviceBatteryData(Device aDevice) 
	{
		super();
		theDevice = aDevice;
	}

	/**
	 * Sets only the age sensor; the replacement sensor stays null.
	 */
	public DeviceBatteryData(Device aDevice, Sensor aSensor) 
	{
		theDevice = aDevice;
		theBatteryAgeSensor = aSensor;
	}

	/*
	 * Retrieve the Device ID.
	 */
	public String getDeviceId() 
	{
		// Requires a non-null device.
		return theDevice.getId();
	}
	
	/*
	 * Return reference to the Battery Age Sensor.
	 */
	public Sensor getBatteryAgeSensor() 
	{
		return theBatteryAgeSensor;
	}

	public void setBatteryAgeSensor(Sensor aBatteryAgeSensor) 
	{
		this.theBatteryAgeSensor = aBatteryAgeSensor;
	}

	/*
	 * Return reference to the Battery Replacement Status Sensor.
	 */
	public Sensor getBatteryReplacedSensor() 
	{
		return theBatteryLastReplacedSensor;
	}

	public void setBatteryReplacedSensor(Sensor aBatteryReplacedSensor) 
	{
		this.theBatteryLastReplacedSensor = aBatteryReplacedSensor;
	}
	
	
}
