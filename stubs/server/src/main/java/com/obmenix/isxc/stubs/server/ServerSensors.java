/* Stand-in for the central server: its units, sensors and composite sensors. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorEvent;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.netbotz.model.sensors.SensorEvent;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.DeviceGroupEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.devices.impl.CustomSensorPodImpl;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValue;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.Units;
import com.sun.net.httpserver.HttpExchange;

/**
 * The sensors the stand-in server holds, seeded at start, with the units it defines and the composite
 * sensors, seeded or created by its clients. A composite sensor's value is computed here, as the
 * average or the total of its sensors' values converted into its units, whenever one of them changes;
 * its sensor lives on a virtual pod of its own, in the group it was created in.
 * Every change goes out on the event streams. Thread-safe: each answer and change runs alone.
 */
final class ServerSensors {

	private static final String										NUMBER_SENSOR	= "/nbSensor/nbNumSensor";

	private final ServerState										state;
	private final Consumer<ServerEvent>								events;
	private final ArrayList<Units>									units;
	private final SensorValueCalculator								calculator;
	private final Map<String, Sensor>								sensors			= new LinkedHashMap<String, Sensor>();
	private final Map<String, CompositeSensorConfiguration>			composites		= new LinkedHashMap<String, CompositeSensorConfiguration>();
	private int														lastComposite;

	/**
	 * @param events sends an event on every open event stream
	 */
	ServerSensors(Seed seed, ServerState state, Consumer<ServerEvent> events) {
		this.state = state;
		this.events = events;
		units = new ArrayList<Units>(seed.units);
		calculator = new SensorValueCalculator(units);
		long now = System.currentTimeMillis();
		for (SeedSensor seedSensor : seed.sensors) {
			Sensor sensor;
			if (seedSensor.classPath.startsWith(NUMBER_SENSOR)) {
				sensor = new NumberSensor(seedSensor.id, seedSensor.device, seedSensor.label, seedSensor.classPath,
						new SensorValue<Double>(Double.valueOf(seedSensor.value), Severity.NONE, now));
				sensor.setString(Sensor.UNITS_ID, seedSensor.units);
				if (seedSensor.displayUnits != null) {
					sensor.setString(Sensor.DISPLAY_UNITS_ID, seedSensor.displayUnits);
				}
			} else {
				sensor = new StateSensor(seedSensor.id, seedSensor.device, seedSensor.label, seedSensor.classPath,
						new SensorValue<String>(seedSensor.value, Severity.NONE, now));
			}
			sensors.put(sensor.getId(), sensor);
		}
		for (CompositeSensorConfiguration configuration : seed.composites) {
			composites.put(configuration.getCustomSensorId(), configuration);
			sensors.put(configuration.getCustomSensorId(), compositeSensor(configuration));
		}
	}

	synchronized void listUnits(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, units);
	}

	/**
	 * Replies the sensors of the devices the "deviceIds" parameter lists, of every device without it.
	 */
	synchronized void listSensors(HttpExchange exchange, String username) throws IOException {
		String deviceIds = CentralServer.formParameters(exchange).get("deviceIds");
		Collection<?> wanted = deviceIds == null ? null : (Collection<?>) Decoder.fromXml(deviceIds);
		ArrayList<Sensor> list = new ArrayList<Sensor>();
		for (Sensor sensor : sensors.values()) {
			if (wanted == null || wanted.contains(sensor.getPodId())) {
				list.add(sensor);
			}
		}
		CentralServer.replyObjects(exchange, list);
	}

	synchronized void listComposites(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<CompositeSensorConfiguration>(composites.values()));
	}

	/**
	 * Creates the composite sensor the "configuration" parameter describes, with its virtual pod in the
	 * group the "groupId" parameter names.
	 */
	synchronized void createComposite(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		CompositeSensorConfiguration configuration = (CompositeSensorConfiguration) Decoder
				.fromXml(parameters.get("configuration"));
		lastComposite++;
		String podId = "composite-" + lastComposite;
		configuration.setCustomSensorParentId(podId);
		configuration.setCustomSensorId(podId + "-VALUE");
		composites.put(configuration.getCustomSensorId(), configuration);
		NumberSensor sensor = compositeSensor(configuration);
		sensors.put(sensor.getId(), sensor);
		CentralServer.replyEmpty(exchange);
		Device pod = virtualPod(configuration);
		DeviceGroup group = state.addDevice(pod, parameters.get("groupId"));
		events.accept(new DeviceEvent(DeviceEvent.ADDED, pod));
		events.accept(new DeviceGroupEvent(DeviceEvent.CHANGED, group));
		events.accept(new SensorEvent(List.of(sensor), List.of()));
		events.accept(new CompositeSensorEvent(DeviceEvent.ADDED, configuration));
	}

	/**
	 * Gives the composite sensor the label and the sensors of the "configuration" parameter.
	 */
	synchronized void updateComposite(HttpExchange exchange, String username) throws IOException {
		CompositeSensorConfiguration changed = (CompositeSensorConfiguration) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("configuration"));
		CompositeSensorConfiguration configuration = composites.get(changed.getCustomSensorId());
		if (configuration == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		configuration.setLabel(changed.getLabel());
		configuration.setSensorIds(changed.getSensorIds());
		NumberSensor sensor = compositeSensor(configuration);
		sensors.put(sensor.getId(), sensor);
		CentralServer.replyEmpty(exchange);
		List<Sensor> updated = new ArrayList<Sensor>();
		updated.add(sensor);
		updated.addAll(recompute(combining(Set.of(sensor.getId()))));
		events.accept(new SensorEvent(updated, List.of()));
		events.accept(new CompositeSensorEvent(DeviceEvent.CHANGED, configuration));
	}

	/**
	 * Deletes the composite sensor of the "configuration" parameter, its sensor and its virtual pod;
	 * the composite sensors that combined it no longer do.
	 */
	synchronized void deleteComposite(HttpExchange exchange, String username) throws IOException {
		CompositeSensorConfiguration deleted = (CompositeSensorConfiguration) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("configuration"));
		CompositeSensorConfiguration configuration = composites.remove(deleted.getCustomSensorId());
		if (configuration == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		Sensor sensor = sensors.remove(configuration.getCustomSensorId());
		CentralServer.replyEmpty(exchange);
		events.accept(new CompositeSensorEvent(DeviceEvent.REMOVED, configuration));
		Set<String> affected = combining(Set.of(sensor.getId()));
		for (CompositeSensorConfiguration container : composites.values()) {
			if (container.getSensorIds().remove(sensor.getId())) {
				events.accept(new CompositeSensorEvent(DeviceEvent.CHANGED, container));
			}
		}
		events.accept(new SensorEvent(recompute(affected), List.of(sensor)));
		for (DeviceGroup group : state.removeDevice(configuration.getCustomSensorParentId())) {
			events.accept(new DeviceGroupEvent(DeviceEvent.CHANGED, group));
		}
		events.accept(new DeviceEvent(DeviceEvent.REMOVED, virtualPod(configuration)));
	}

	/**
	 * Gives the sensor the value, computes again the composite sensors that combine it, directly or
	 * not, and sends the changed sensors as one event.
	 * 
	 * @param value a number for a number sensor, the label of the state for a state sensor
	 * @throws IllegalArgumentException when there is no such sensor
	 */
	synchronized void setSensorValue(String sensorId, Object value) {
		Sensor sensor = sensors.get(sensorId);
		if (sensor == null) {
			throw new IllegalArgumentException("No such sensor: " + sensorId);
		}
		long now = System.currentTimeMillis();
		if (sensor instanceof NumberSensor) {
			((NumberSensor) sensor).setSensorValue(
					new SensorValue<Double>(((Number) value).doubleValue(), sensor.getSeverity(), now));
		} else {
			((StateSensor) sensor).setSensorValue(new SensorValue<String>(String.valueOf(value), sensor.getSeverity(), now));
		}
		List<Sensor> updated = new ArrayList<Sensor>();
		updated.add(sensor);
		updated.addAll(recompute(combining(Set.of(sensorId))));
		events.accept(new SensorEvent(updated, List.of()));
	}

	/**
	 * @return the sensor's value now: a number for a number sensor, the label of its state for a state
	 *         sensor
	 */
	synchronized Object getValue(String sensorId) {
		return sensors.get(sensorId).getSensorValue().getValue();
	}

	/**
	 * @return the composite sensor of that label, or null
	 */
	synchronized CompositeSensorConfiguration getComposite(String label) {
		return composites.values().stream().filter(each -> each.getLabel().equals(label)).findFirst().orElse(null);
	}

	/**
	 * @return the virtual pod of the composite sensor, labelled as the composite sensor is now, on the
	 *         server's own appliance
	 */
	private Device virtualPod(CompositeSensorConfiguration configuration) {
		return new CustomSensorPodImpl(configuration.getCustomSensorParentId(), configuration.getLabel(),
				state.getServer().getId());
	}

	/**
	 * @return the composite sensor of the configuration, labelled as it is, with its value computed now
	 */
	private NumberSensor compositeSensor(CompositeSensorConfiguration configuration) {
		NumberSensor sensor = new NumberSensor(configuration.getCustomSensorId(),
				configuration.getCustomSensorParentId(), configuration.getLabel(), configuration.getSensorType(),
				compute(configuration));
		sensor.setString(Sensor.UNITS_ID, configuration.getSensorUnits());
		return sensor;
	}

	/**
	 * @return the average or the total of the values of the configuration's number sensors, each
	 *         converted into the configuration's units; NaN when none has a value in such units
	 */
	private SensorValue<Double> compute(CompositeSensorConfiguration configuration) {
		Units target = calculator.getUnits(configuration.getSensorUnits());
		double total = 0;
		int count = 0;
		for (String sensorId : configuration.getSensorIds()) {
			Sensor sensor = sensors.get(sensorId);
			if (sensor instanceof NumberSensor) {
				Double value = ((NumberSensor) sensor).getSensorValue().getValue();
				double converted = value == null ? Double.NaN
						: calculator.convert(value, calculator.getUnits(sensor.getString(Sensor.UNITS_ID)), target);
				if (!Double.isNaN(converted)) {
					total += converted;
					count++;
				}
			}
		}
		double value = count == 0 ? Double.NaN
				: configuration.getCompositeSensorType() == CompositeSensorType.AVERAGE ? total / count : total;
		return new SensorValue<Double>(value, Severity.NONE, System.currentTimeMillis());
	}

	/**
	 * @return the ids of the composite sensors that combine one of the sensors, directly or through
	 *         other composite sensors
	 */
	private Set<String> combining(Collection<String> sensorIds) {
		Set<String> combining = new LinkedHashSet<String>();
		List<String> pending = new ArrayList<String>(sensorIds);
		while (!pending.isEmpty()) {
			String sensorId = pending.remove(0);
			for (CompositeSensorConfiguration configuration : composites.values()) {
				if (configuration.getSensorIds().contains(sensorId) && combining.add(configuration.getCustomSensorId())) {
					pending.add(configuration.getCustomSensorId());
				}
			}
		}
		return combining;
	}

	/**
	 * Computes the composite sensors again, each after those of them it combines.
	 * 
	 * @return the composite sensors computed
	 */
	private List<Sensor> recompute(Set<String> compositeIds) {
		List<Sensor> computed = new ArrayList<Sensor>();
		Set<String> done = new HashSet<String>();
		for (String compositeId : compositeIds) {
			recompute(compositeId, compositeIds, done, computed);
		}
		return computed;
	}

	private void recompute(String compositeId, Set<String> compositeIds, Set<String> done, List<Sensor> computed) {
		if (!done.add(compositeId)) {
			return;
		}
		CompositeSensorConfiguration configuration = composites.get(compositeId);
		for (String sensorId : configuration.getSensorIds()) {
			if (compositeIds.contains(sensorId)) {
				recompute(sensorId, compositeIds, done, computed);
			}
		}
		NumberSensor sensor = (NumberSensor) sensors.get(compositeId);
		sensor.setSensorValue(compute(configuration));
		computed.add(sensor);
	}
}
