/*
 * Keeps the client's copy of every sensor on the server and answers questions about it by sensor
 * id, device id and sensor type. At startup loadModel fills the map with one full request and only
 * then subscribes to the event channel. Events and direct requests both go through takeIn, which
 * stores each sensor and tells listeners what was new or changed. Deleted sensors from events are
 * removed and reported separately. Every query copies its matches out under the map's lock, so
 * callers can hold on to the results.
 */
package com.obmenix.isxc.sensors.model.sensors.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.sensors.SensorEvent;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorServiceListener;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.isxc.sensors.model.sensors.internal.requesters.SensorListRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Loads every sensor of the server, takes in the sensors its events and direct requests bring, and
 * tells its listeners what was added, changed or removed. Sensors keep the server's order, new ones
 * last.
 */
public class SensorService extends AbstractStartupService implements ISensorService, EventChannelListener {

	/**
	 * A LinkedHashMap keeps insertion order, and replacing a key keeps its place, so updated
	 * sensors stay where the server first listed them. The synchronized wrapper does not guard
	 * iteration, which is why select locks the map itself.
	 */
	private final Map<String, Sensor>							sensors		= Collections.synchronizedMap(new LinkedHashMap<String, Sensor>());
	/**
	 * Copy-on-write lets takeIn loop over the listeners while another thread adds or removes one.
	 */
	private final CopyOnWriteArrayList<ISensorServiceListener>	listeners	= new CopyOnWriteArrayList<ISensorServiceListener>();

	@Override
	public String getTaskMessage() {
		return Messages.loadingSensors;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Class> loadAfter() {
		// Sensors are read only after the device service has loaded, since the sensors are tied to
		// devices by their pod ids.
		return Collections.<Class> singletonList(IDeviceService.class);
	}

	@Override
	public boolean loadModel() {
		// A null device list asks for the sensors of every device.
		SensorListRequester req = new SensorListRequester(null);
		req.run();
		if (!req.isSuccess()) {
			// On failure nothing is stored and the channel is not subscribed, so no event can
			// arrive for a model that never loaded.
			return false;
		}
		for (Sensor sensor : req.getResult()) {
			sensors.put(sensor.getId(), sensor);
		}
		// The subscription comes after the map is filled, so events only update a model that is
		// already complete.
		EventChannel.getInstance().subscribe(this);
		return true;
	}

	@Override
	public void unloadModel() {
		// Unsubscribing first stops events from filling the map again while it is being cleared.
		EventChannel.getInstance().unsubscribe(this);
		sensors.clear();
	}

	@Override
	public void addListener(ISensorServiceListener listener) {
		// addIfAbsent keeps a listener from being registered twice and so notified twice.
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(ISensorServiceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getDeviceId(String sensorId) {
		Sensor sensor = getSensor(sensorId);
		return sensor == null ? null : sensor.getPodId();
	}

	@Override
	public Sensor getSensor(String sensorId) {
		// A null id gets null without touching the map.
		return sensorId == null ? null : sensors.get(sensorId);
	}

	@Override
	public Sensor getSensor(String sensorId, String deviceId) {
		Sensor sensor = getSensor(sensorId);
		// The sensor is returned only when it sits on the given device; a null device id never
		// matches.
		return sensor != null && sensor.getPodId().equals(deviceId) ? sensor : null;
	}

	@Override
	public Collection<String> getSensorIds(Collection<String> deviceIds, String classPath, boolean numericOnly) {
		// A sensor qualifies when it is on one of the listed devices and is of the type; an empty
		// list of devices gives no ids.
		return ids(sensor -> deviceIds.contains(sensor.getPodId()) && isOfType(sensor, classPath), numericOnly);
	}

	@Override
	public Collection<String> getSensorIds(String deviceId, String classPath, boolean numericOnly) {
		return ids(sensor -> sensor.getPodId().equals(deviceId) && isOfType(sensor, classPath), numericOnly);
	}

	@Override
	public Collection<String> getSensorIds(String deviceId, boolean numericOnly) {
		return ids(sensor -> sensor.getPodId().equals(deviceId), numericOnly);
	}

	@Override
	public IFilter getSensorTypeFilterFromClasspath(String classPath) {
		return SensorTypeFilter.getFilter(classPath);
	}

	@Override
	public Collection<Sensor> getSensors(Collection<String> deviceIds) {
		return select(sensor -> deviceIds.contains(sensor.getPodId()));
	}

	@Override
	public Collection<Sensor> getSensors(Device device) {
		return select(sensor -> sensor.getPodId().equals(device.getId()));
	}

	@Override
	public Collection<Sensor> getSensorsFromIds(Collection<String> sensorIds) {
		// Ids with no known sensor are skipped, so the result can be shorter than the input; it
		// keeps the input's order.
		Collection<Sensor> result = new ArrayList<Sensor>();
		for (String sensorId : sensorIds) {
			Sensor sensor = getSensor(sensorId);
			if (sensor != null) {
				result.add(sensor);
			}
		}
		return result;
	}

	@Override
	public String getUnits(String sensorId, IUnitsService unitsService) {
		Sensor sensor = getSensor(sensorId);
		// The units text comes from the sensor through the unit service's value calculator; an
		// unknown sensor gets null.
		return sensor == null ? null : sensor.getUnitsShortLabel(unitsService.getSensorValueCalculator(), null);
	}

	@Override
	public boolean isNumericSensor(String sensorId) {
		return getSensor(sensorId) instanceof NumberSensor;
	}

	@Override
	public boolean isSensorInfoAvailable(String sensorId) {
		return getSensor(sensorId) != null;
	}

	@Override
	public boolean isSensorTypeSupported(Collection<Device> devices, String classPath) {
		Collection<String> deviceIds = new ArrayList<String>();
		for (Device device : devices) {
			deviceIds.add(device.getId());
		}
		// The type counts as supported when at least one sensor of that type is on one of the
		// devices; an empty device list gives false.
		return !getSensorIds(deviceIds, classPath, false).isEmpty();
	}

	@Override
	public void loadSensorsDirectRequest(List<Device> devices) {
		Collection<String> deviceIds = new ArrayList<String>();
		for (Device device : devices) {
			deviceIds.add(device.getId());
		}
		SensorListRequester req = new SensorListRequester(deviceIds);
		req.run();
		if (req.isSuccess()) {
			// Results of a direct request go through the same path as events, so listeners hear of
			// new and changed sensors.
			takeIn(req.getResult());
		} else {
			LOGGER.logError("Reading the sensors of " + deviceIds + " failed", req.getProblem());
		}
	}

	/**
	 * A sensor is of a type when its filter has that class path, or, having no filter, when its own
	 * class path is that one.
	 */
	private static boolean isOfType(Sensor sensor, String classPath) {
		IFilter filter = SensorTypeFilter.getFilter(sensor);
		// A sensor with a filter is compared by the filter's class path, so a KVA power sensor
		// also counts as the KVA type when it is asked about.
		return (filter == null ? sensor.getClassPath() : filter.getClassPath()).equals(classPath);
	}

	private Collection<String> ids(Predicate<Sensor> condition, boolean numericOnly) {
		Collection<String> ids = new ArrayList<String>();
		for (Sensor sensor : select(condition)) {
			// With numericOnly, only NumberSensor instances pass; otherwise every selected sensor
			// does.
			if (!numericOnly || sensor instanceof NumberSensor) {
				ids.add(sensor.getId());
			}
		}
		return ids;
	}

	private Collection<Sensor> select(Predicate<Sensor> condition) {
		Collection<Sensor> selected = new ArrayList<Sensor>();
		// Iterating a synchronized map needs its own lock; without it, a concurrent takeIn could
		// throw ConcurrentModificationException.
		synchronized (sensors) {
			for (Sensor sensor : sensors.values()) {
				if (condition.test(sensor)) {
					selected.add(sensor);
				}
			}
		}
		return selected;
	}

	/**
	 * Stores the sensors as they are now and tells the listeners which were new and which changed.
	 */
	private void takeIn(Collection<Sensor> current) {
		Collection<Sensor> added = new ArrayList<Sensor>();
		Collection<Sensor> updated = new ArrayList<Sensor>();
		for (Sensor sensor : current) {
			// put returns the sensor that was stored before, so null means the id is new; every
			// sensor lands in exactly one of the two lists.
			if (sensors.put(sensor.getId(), sensor) == null) {
				added.add(sensor);
			} else {
				updated.add(sensor);
			}
		}
		for (ISensorServiceListener listener : listeners) {
			// Each listener hears of added sensors before updated ones, and an empty list is never
			// sent.
			if (!added.isEmpty()) {
				listener.sensorsAdded(added);
			}
			if (!updated.isEmpty()) {
				listener.sensorsUpdated(updated);
			}
		}
	}

	@SuppressWarnings("unused")
	private void handleEventChannel(SensorEvent event) {
		// Updated sensors are stored before deleted ones are removed, so a sensor listed in both
		// ends up removed.
		takeIn(event.getUpdatedSensors());
		Collection<Sensor> removed = new ArrayList<Sensor>();
		for (Sensor sensor : event.getDeletedSensors()) {
			// Only sensors that were actually held are reported, so deleting an unknown id tells
			// no one.
			if (sensors.remove(sensor.getId()) != null) {
				removed.add(sensor);
			}
		}
		if (!removed.isEmpty()) {
			for (ISensorServiceListener listener : listeners) {
				listener.sensorsRemoved(removed);
			}
		}
	}
}
