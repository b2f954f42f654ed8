/* Stand-in for the central server: the configuration of many devices at once. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.netbotz.util.Pair;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.isxc.fileTransferClient.FileTransferStatus;
import com.obmenix.isxc.massconfig.MassCfgDisparity;
import com.obmenix.isxc.massconfig.MassCfgProgress;
import com.obmenix.isxc.massconfig.MassCfgResult;
import com.obmenix.isxc.massconfig.MassCfgResultEvent;
import com.obmenix.isxc.massconfig.MassCfgRetrievalEvent;
import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.massconfig.settings.MassCfgSetting;
import com.obmenix.isxc.massconfig.settings.MassCfgSettingGroup;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.sun.net.httpserver.HttpExchange;

/**
 * The configurations of the appliances: each starts with the seed's configuration as both its
 * real-time and its permanent configuration; applying settings changes its real-time one. Saved
 * configurations are kept by name; the user commands applied are kept as they came. Reading and
 * applying tell every event stream how each device goes. Thread-safe: each answer runs alone.
 */
final class MassCfgRoutes {

	private final ServerState									state;
	private final Consumer<ServerEvent>							events;
	private final List<MassCfgSettingGroup>						layout;
	private final Map<String, Map<MassCfgId, String>>			realTime	= new HashMap<String, Map<MassCfgId, String>>();
	private final Map<String, Map<MassCfgId, String>>			permanent	= new HashMap<String, Map<MassCfgId, String>>();
	private final Map<String, Map<MassCfgId, String>>			saved		= new LinkedHashMap<String, Map<MassCfgId, String>>();
	private final Map<String, List<String>>						userCommands	= new HashMap<String, List<String>>();
	private final HashMap<String, MassCfgResult>					results		= new HashMap<String, MassCfgResult>();
	private final Map<String, Long>								applied		= new HashMap<String, Long>();
	private MassCfgProgress										progress	= new MassCfgProgress(0, 0);

	MassCfgRoutes(ServerState state, List<MassCfgSettingGroup> configuration, Consumer<ServerEvent> events) {
		this.state = state;
		this.events = events;
		layout = configuration;
		Map<MassCfgId, String> seedValues = new LinkedHashMap<MassCfgId, String>();
		for (MassCfgSettingGroup group : configuration) {
			for (MassCfgSetting setting : group.getSettings()) {
				for (MassCfgId id : setting.getIds()) {
					seedValues.put(id, setting.getValue().get());
				}
			}
		}
		for (Device device : state.getDevices()) {
			if (device instanceof Bot) {
				realTime.put(device.getId(), new LinkedHashMap<MassCfgId, String>(seedValues));
				permanent.put(device.getId(), new LinkedHashMap<MassCfgId, String>(seedValues));
			}
		}
	}

	/**
	 * Replies the real-time configuration of the devices, in the seed's groups (a setting the first
	 * device lacks comes from the next), after announcing the retrieval from each; a name saves it
	 * under that name.
	 */
	synchronized void read(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		String name = (String) Decoder.fromXml(parameters.get("DEFAULT_VALUES_ID"));
		Map<MassCfgId, String> values = new LinkedHashMap<MassCfgId, String>();
		for (String id : (String[]) Decoder.fromXml(parameters.get("nbDeviceID"))) {
			Device device = device(id);
			if (device == null) {
				fail(exchange, "No configurable device " + id);
				return;
			}
			// Retrieval is reported as started at 0 and complete at 1 at once, with no transfer in
			// between, and the values come from the kept real-time map rather than from the device
			// itself.
			events.accept(new MassCfgRetrievalEvent(device, FileTransferStatus.STARTED, 0f));
			realTime.get(id).forEach(values::putIfAbsent);
			events.accept(new MassCfgRetrievalEvent(device, FileTransferStatus.COMPLETE, 1f));
		}
		if (name != null && !name.isEmpty()) {
			saved.put(name, values);
		}
		LinkedHashSet<MassCfgSettingGroup> groups = new LinkedHashSet<MassCfgSettingGroup>();
		for (MassCfgSettingGroup group : layout) {
			List<MassCfgSetting> settings = new ArrayList<MassCfgSetting>();
			for (MassCfgSetting setting : group.getSettings()) {
				settings.add(new MassCfgSetting(setting.getIds(), values.get(setting.getIds().iterator().next())));
			}
			groups.add(new MassCfgSettingGroup(group.getName(), settings));
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE, groups);
	}

	synchronized void load(HttpExchange exchange, String username) throws IOException {
		for (String id : (String[]) Decoder.fromXml(CentralServer.formParameters(exchange).get("nbDeviceID"))) {
			if (device(id) == null) {
				fail(exchange, "No configurable device " + id);
				return;
			}
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE);
	}

	/**
	 * Gives the settings to the devices' real-time configurations, replies, then tells every event
	 * stream each device's result with the run's progress.
	 */
	@SuppressWarnings("unchecked")
	synchronized void apply(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		Map<MassCfgId, String> settings = (Map<MassCfgId, String>) Decoder.fromXml(parameters.get("MASS_CFG_SETTINGS"));
		run(exchange, (String[]) Decoder.fromXml(parameters.get("nbDeviceID")), id -> realTime.get(id).putAll(settings));
	}

	/**
	 * Keeps the user commands, encoded as they came, for each device, and runs as apply does.
	 */
	@SuppressWarnings("unchecked")
	synchronized void applyUserCommands(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		List<String> commands = (List<String>) Decoder.fromXml(parameters.get("6X_USER_COMMANDS"));
		// The user commands are only kept here and are never run on any device.
		run(exchange, (String[]) Decoder.fromXml(parameters.get("nbDeviceID")),
				id -> userCommands.computeIfAbsent(id, key -> new ArrayList<String>()).addAll(commands));
	}

	private void run(HttpExchange exchange, String[] ids, Consumer<String> change) throws IOException {
		for (String id : ids) {
			if (device(id) == null) {
				fail(exchange, "No configurable device " + id);
				return;
			}
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE);
		exchange.close();
		results.clear();
		progress = new MassCfgProgress(0, ids.length);
		for (String id : ids) {
			change.accept(id);
			// Every device is recorded as SUCCEEDED, so no result ever shows a failure here,
			// unlike a real configuration run, where a device can fail to take the settings.
			results.put(id, MassCfgResult.SUCCEEDED);
			applied.put(id, System.currentTimeMillis());
			progress = new MassCfgProgress(progress.getDone() + 1, ids.length);
			events.accept(new MassCfgResultEvent(device(id), MassCfgResult.SUCCEEDED, progress));
		}
	}

	/**
	 * Saves the settings under the name; a name is needed.
	 */
	@SuppressWarnings("unchecked")
	synchronized void save(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		String name = (String) Decoder.fromXml(parameters.get("MASS_CFG_NAME"));
		boolean overwrite = (Boolean) Decoder.fromXml(parameters.get("MASS_CFG_OVERWRITE"));
		if (name == null || name.trim().isEmpty()) {
			fail(exchange, "A configuration needs a name.");
		} else if (saved.containsKey(name) && !overwrite) {
			fail(exchange, "A configuration named " + name + " exists.");
		} else {
			saved.put(name, new LinkedHashMap<MassCfgId, String>(
					(Map<MassCfgId, String>) Decoder.fromXml(parameters.get("MASS_CFG_SETTINGS"))));
			CentralServer.replyObjects(exchange, Boolean.TRUE);
		}
	}

	synchronized void rename(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		String name = (String) Decoder.fromXml(parameters.get("MASS_CFG_NAME"));
		String newName = (String) Decoder.fromXml(parameters.get("NEW_MASS_CFG_NAME"));
		boolean overwrite = (Boolean) Decoder.fromXml(parameters.get("MASS_CFG_OVERWRITE"));
		if (!saved.containsKey(name)) {
			fail(exchange, "No configuration named " + name);
		} else if (newName == null || newName.trim().isEmpty()) {
			fail(exchange, "A configuration needs a name.");
		} else if (saved.containsKey(newName) && !overwrite) {
			fail(exchange, "A configuration named " + newName + " exists.");
		} else {
			saved.put(newName, saved.remove(name));
			CentralServer.replyObjects(exchange, Boolean.TRUE);
		}
	}

	synchronized void remove(HttpExchange exchange, String username) throws IOException {
		String name = (String) Decoder.fromXml(CentralServer.formParameters(exchange).get("MASS_CFG_NAME"));
		if (saved.remove(name) == null) {
			fail(exchange, "No configuration named " + name);
		} else {
			CentralServer.replyObjects(exchange, Boolean.TRUE);
		}
	}

	synchronized void list(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, new ArrayList<String>(saved.keySet()));
	}

	/**
	 * Replies, for each asked device that can be configured, when it was last configured (0: never)
	 * and whether that succeeded.
	 */
	synchronized void configurable(HttpExchange exchange, String username) throws IOException {
		HashMap<String, Pair<Long, Boolean>> configurable = new HashMap<String, Pair<Long, Boolean>>();
		for (String id : (String[]) Decoder.fromXml(CentralServer.formParameters(exchange).get("nbDeviceID"))) {
			if (realTime.containsKey(id)) {
				configurable.put(id, new Pair<Long, Boolean>(applied.getOrDefault(id, 0L),
						results.getOrDefault(id, MassCfgResult.SUCCEEDED) == MassCfgResult.SUCCEEDED));
			}
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE, configurable);
	}

	synchronized void results(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, new HashMap<String, MassCfgResult>(results));
	}

	synchronized void progress(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, progress);
	}

	/**
	 * Replies the settings whose real-time value differs from the permanent one (none for a device
	 * that cannot be configured).
	 */
	synchronized void differences(HttpExchange exchange, String username) throws IOException {
		String id = (String) Decoder.fromXml(CentralServer.formParameters(exchange).get("nbDeviceID"));
		CentralServer.replyObjects(exchange, new HashMap<MassCfgId, MassCfgDisparity>(realTime.containsKey(id)
				? MassCfgDisparity.between(realTime.get(id), permanent.get(id)) : Map.of()));
	}

	synchronized List<String> getSavedConfigurations() {
		return new ArrayList<String>(saved.keySet());
	}

	/**
	 * @return the device's real-time setting values by setting name
	 */
	synchronized Map<String, String> getConfiguration(String deviceId) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		realTime.get(deviceId).forEach((id, value) -> values.put(id.getName(), value));
		return values;
	}

	private Device device(String id) {
		for (Device device : state.getDevices()) {
			if (device.getId().equals(id) && realTime.containsKey(id)) {
				return device;
			}
		}
		return null;
	}

	private static void fail(HttpExchange exchange, String message) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.FALSE, message);
	}
}
