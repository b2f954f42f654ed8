/*
 * Implements device sensor selection over the sensor service. It gathers all the devices' sensors
 * from that service and keeps those that match a type list or an id list. The direct forms first
 * ask the sensor service to reload those devices from the server. The composite sensor service is
 * used only to mark composite sensors' types as external.
 */
package com.obmenix.isxc.sensors.model.sensors.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

/**
 * Selects devices' sensors from the sensor service; the direct forms first have the sensor service
 * read the devices' sensors from the server.
 */
public class DeviceSensorService implements IDeviceSensorService {

	private final ISensorService			sensorService;
	private final ICompositeSensorService	compositeSensorService;

	public DeviceSensorService(ISensorService sensorService, ICompositeSensorService compositeSensorService) {
		this.sensorService = sensorService;
		this.compositeSensorService = compositeSensorService;
	}

	@Override
	public Collection<Sensor> getSensors(Device device) {
		return sensorService.getSensors(device);
	}

	@Override
	public Collection<Sensor> getSensors(Collection<Device> devices) {
		// The sensor service looks sensors up by device id, so the devices are reduced to their
		// ids first.
		return sensorService.getSensors(ids(devices));
	}

	@Override
	public Collection<Sensor> getSensors(Collection<Device> devices, List<SensorType> types) {
		// A sensor is kept when its class path equals that of any given type; an empty list keeps
		// none.
		return select(devices, sensor -> isOfAny(sensor, types));
	}

	@Override
	public Collection<Sensor> getSensors(List<Device> devices, List<String> sensorIds, boolean onlyListed) {
		// With onlyListed false, every sensor of the devices is kept and the ids are ignored.
		return select(devices, sensor -> !onlyListed || sensorIds.contains(sensor.getId()));
	}

	@Override
	public Collection<SensorType> getSensorTypes(Collection<Device> devices) {
		// A linked set keeps the order first seen and drops duplicates, as far as SensorType's
		// equals decides.
		Collection<SensorType> types = new LinkedHashSet<SensorType>();
		for (Sensor sensor : getSensors(devices)) {
			// A sensor that is the own sensor of a composite configuration is marked EXTERNAL;
			// every other sensor is marked DEVICE.
			int origin = compositeSensorService.getConfigBySensorId(sensor.getId()) == null ? SensorType.DEVICE
					: SensorType.EXTERNAL;
			types.add(new SensorType(sensor.getClassPath(), Sensor.getLabel(sensor), origin));
		}
		return types;
	}

	@Override
	public Collection<Sensor> getSensorsDirect(Collection<Device> devices, List<SensorType> types) {
		// The reload takes a List, so the devices are copied into one.
		sensorService.loadSensorsDirectRequest(new ArrayList<Device>(devices));
		return getSensors(devices, types);
	}

	@Override
	public Collection<Sensor> getSensorsDirect(List<Device> devices, List<SensorType> types,
			Collection<String> sensorIds) {
		sensorService.loadSensorsDirectRequest(devices);
		// Null types select by id alone, and sensorIds must not be null. For example, types
		// [temperature] with ids [s9] keep every temperature sensor plus s9.
		return select(devices, sensor -> (types != null && isOfAny(sensor, types)) || sensorIds.contains(sensor.getId()));
	}

	@Override
	public Collection<Sensor> getSensorsDirect(List<Device> devices, List<String> sensorIds, boolean onlyListed) {
		sensorService.loadSensorsDirectRequest(devices);
		return getSensors(devices, sensorIds, onlyListed);
	}

	private static boolean isOfAny(Sensor sensor, List<SensorType> types) {
		for (SensorType type : types) {
			// An exact class path match, unlike the prefix rule of SensorTypeFilter.
			if (type.getClassPath().equals(sensor.getClassPath())) {
				return true;
			}
		}
		return false;
	}

	private Collection<Sensor> select(Collection<Device> devices, Predicate<Sensor> condition) {
		Collection<Sensor> selected = new ArrayList<Sensor>();
		// The result keeps the sensor service's order, and every selection reads the cache at the
		// time of the call.
		for (Sensor sensor : getSensors(devices)) {
			if (condition.test(sensor)) {
				selected.add(sensor);
			}
		}
		return selected;
	}

	/**
	 * Ids follow the devices' order; duplicates are kept.
	 */
	private static Collection<String> ids(Collection<Device> devices) {
		Collection<String> ids = new ArrayList<String>();
		for (Device device : devices) {
			ids.add(device.getId());
		}
		return ids;
	}
}
