/* Stand-in for the central server: the alert settings of the appliances, read and written through it. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.datatype.StringType;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbNumSensor;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.AlertActionClassListRequester;
import com.netbotz.request.AlertActionListRequester;
import com.netbotz.request.AlertProfileRequester;
import com.netbotz.request.DeleteRequester;
import com.netbotz.request.MassConfigAlertActionRequester;
import com.netbotz.request.MassConfigSensorThreshRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.PolicyClassRequester;
import com.netbotz.request.SensorListLiteRequester;
import com.netbotz.request.TestAlertRequester;
import com.netbotz.request.VariableWriteResults;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.sensors.Units;
import com.sun.net.httpserver.HttpExchange;

/**
 * What the appliances hold of their alert settings, seeded at start: action classes, actions, profiles
 * and thresholds (policy blocks), each appliance its own, and the sensors of each appliance and its
 * pods, with their values now (a state sensor with its states). The central server reads and writes
 * them for its clients (mass configuration: the payload's container names the appliance and carries
 * the requester), and answers the policy classes offered.
 * A written variable without id (or one ending in "*") gets a new one; a delete answers whether the
 * appliance held the variable, a test of an alert action whether it has that action. Thread-safe.
 */
final class ApplianceSettings {

	private static final String						NUMBER_SENSOR	= "/nbSensor/nbNumSensor";

	private final ServerState						state;
	private final List<SeedSensor>					sensors;
	private final ServerSensors						current;
	private final Map<String, Units>				units			= new HashMap<String, Units>();
	private final AlertSeed							seed;
	private final Map<String, Map<String, Variable>>	bots			= new HashMap<String, Map<String, Variable>>();
	private int										lastId;
	final List<String>								tested			= new ArrayList<String>();

	/**
	 * @param current the sensors whose values the server holds now
	 */
	ApplianceSettings(Seed data, AlertSeed seed, ServerState state, ServerSensors current) {
		this.state = state;
		this.seed = seed;
		this.current = current;
		sensors = data.sensors;
		for (Units each : data.units) {
			units.put(each.getUid(), each);
		}
		for (AlertSeed.SeedBot bot : seed.bots) {
			Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
			for (Variable variable : bot.variables) {
				variables.put(variable.getId(), variable);
			}
			bots.put(bot.id, variables);
		}
	}

	/**
	 * @return the variables the appliance now holds, by id (a copy)
	 */
	synchronized Map<String, Variable> getVariables(String botId) {
		return new LinkedHashMap<String, Variable>(bots.getOrDefault(botId, new LinkedHashMap<String, Variable>()));
	}

	/**
	 * Replies the policy classes offered for the sensor type "sensortype" ("nbNumSensor" or
	 * "nbStateSensor").
	 */
	void policyClasses(HttpExchange exchange, String username) throws IOException {
		String type = AlertRoutes.form(exchange).get("sensortype").get(0);
		CentralServer.replyObjects(exchange, new ArrayList<NbPolicyClass>(
				"nbNumSensor".equals(type) ? seed.numericClasses : seed.stateClasses));
	}

	/**
	 * Replies the variable set the read of the "payload" parameter asks of its appliance.
	 */
	synchronized void read(HttpExchange exchange, String username) throws IOException {
		MassConfigDataContainer container = container(exchange);
		MassConfigSetRequester requester = container.getReadRequester();
		Map<String, Variable> variables = bots.getOrDefault(container.getBotId(), new LinkedHashMap<String, Variable>());
		VariableSet set = new VariableSet();
		if (requester instanceof AlertActionClassListRequester) {
			addAll(set, variables, NbAlertActionClass.class);
		} else if (requester instanceof AlertActionListRequester) {
			addAll(set, variables, NbAlertAction.class);
		} else if (requester instanceof AlertProfileRequester) {
			addAll(set, variables, NbAlertProfile.class);
		} else if (requester instanceof MassConfigAlertActionRequester) {
			set.addAll(seed.imageFormats);
		} else if (requester instanceof PolicyClassRequester) {
			set.addAll(seed.numericClasses);
			set.addAll(seed.stateClasses);
			set.addAll(seed.applianceClasses);
		} else if (requester instanceof SensorListLiteRequester) {
			List<String> enclosures = ((SensorListLiteRequester) requester).getEnclosures();
			for (SeedSensor sensor : sensors) {
				Device device = device(sensor.device);
				if (device != null && device.getBotId().equals(container.getBotId()) && (device.getParentId() == null
						|| device instanceof Pod && enclosures.contains(((Pod) device).getVarId()))) {
					set.add(sensor(sensor));
				}
			}
		} else if (requester instanceof MassConfigSensorThreshRequester) {
			HashMap<String, NbUnits> sensorUnits = new HashMap<String, NbUnits>();
			for (SeedSensor sensor : sensors) {
				if (sensor.id.equals(((MassConfigSensorThreshRequester) requester).getSensorId())) {
					set.add(sensor(sensor));
					for (Variable variable : variables.values()) {
						if (variable instanceof NbPolicyBlock && ((NbPolicyBlock) variable).getSensorGuid().equals(sensor.id)) {
							set.add(variable);
						}
					}
					if (sensor.units != null) {
						sensorUnits.put(sensor.units, new NbUnits(sensor.units, units.get(sensor.units).getShortLabel()));
					}
				}
			}
			CentralServer.replyObjects(exchange, set, sensorUnits);
			return;
		}
		CentralServer.replyObjects(exchange, set);
	}

	/**
	 * Carries out the write of the "payload" parameter on its appliance and replies the result of each
	 * variable written (one result when it writes none).
	 */
	synchronized void write(HttpExchange exchange, String username) throws IOException {
		MassConfigDataContainer container = container(exchange);
		MassConfigWriteRequester requester = container.getWriteRequester();
		Map<String, Variable> variables = bots.computeIfAbsent(container.getBotId(),
				id -> new LinkedHashMap<String, Variable>());
		ArrayList<VariableWriteResults> results = new ArrayList<VariableWriteResults>();
		if (requester instanceof DeleteRequester) {
			String id = ((DeleteRequester) requester).getVariable().getId();
			results.add(new VariableWriteResults(variables.remove(id) != null, id));
		} else if (requester instanceof TestAlertRequester) {
			String id = ((TestAlertRequester) requester).getActionId();
			results.add(new VariableWriteResults(variables.get(id) instanceof NbAlertAction, id));
			tested.add(id);
		} else {
			for (Variable variable : requester.getVariables()) {
				if (variable.getId() == null || variable.getId().endsWith("*")) {
					String prefix = variable.getId() == null ? "nbVar_" : variable.getId().replace("*", "");
					variable.setId(prefix + "new" + (++lastId));
				}
				variables.put(variable.getId(), variable);
				results.add(new VariableWriteResults(true, variable.getId()));
			}
		}
		CentralServer.replyObjects(exchange, results);
	}

	private static MassConfigDataContainer container(HttpExchange exchange) throws IOException {
		return ((MassConfigPayload) Decoder.fromXml(AlertRoutes.form(exchange).get("payload").get(0))).getContainer();
	}

	private static void addAll(VariableSet set, Map<String, Variable> variables, Class<?> type) {
		for (Variable variable : variables.values()) {
			if (type.isInstance(variable)) {
				set.add(variable);
			}
		}
	}

	private Device device(String id) {
		for (Device device : state.getDevices()) {
			if (device.getId().equals(id)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * @return the sensor as the appliance describes it, with its value now: a number sensor's in its
	 *         units, a state sensor's as its state number among its states
	 */
	private NbSensor sensor(SeedSensor seedSensor) {
		Object value = current.getValue(seedSensor.id);
		if (seedSensor.classPath.startsWith(NUMBER_SENSOR)) {
			NbSensor sensor = new NbNumSensor(seedSensor.id, seedSensor.id, seedSensor.label, seedSensor.classPath,
					seedSensor.units);
			sensor.setValue(new DoubleType(((Number) value).doubleValue()));
			return sensor;
		}
		NbSensor sensor = new NbSensor(seedSensor.id, seedSensor.id, seedSensor.label, seedSensor.classPath, null);
		String[] states = seedSensor.states.split(",");
		sensor.setEnum(states);
		sensor.setValue(new StringType(Integer.toString(List.of(states).indexOf(value))));
		return sensor;
	}
}
