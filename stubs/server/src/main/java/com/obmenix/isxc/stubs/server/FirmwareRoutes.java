/* Stand-in for the central server: its firmware update catalogue and the updates it runs. */
package com.obmenix.isxc.stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.firmwareUpdate.UpdateProgress;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.firmwareUpdate.UpdateStatusEvent;
import com.obmenix.firmwareUpdate.UpdatesAvailableEvent;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.updateRetrieval.UpdateCheckInterval;
import com.obmenix.updateRetrieval.UpdateCheckSchedule;
import com.obmenix.updateRetrieval.UpdateRetrievalEvent;
import com.obmenix.updateRetrieval.UpdateRetrievalSettings;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;
import com.obmenix.varlib.model.devices.Device;
import com.sun.net.httpserver.HttpExchange;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The firmware update routes: the catalogue of update definitions (each for some device models), what
 * the update server offers beyond it (retrieved by a check), the uploaded catalogue zips (a zip's
 * catalog.xml lists definitions in the wire format), and the rounds of updates, which move one device
 * at a time through its steps and tell every event stream at each step. Seeded from firmware.xml beside
 * the seed.
 */
final class FirmwareRoutes {

	/**
	 * Each step of an update or a retrieval here is only this fixed pause, and no device or update
	 * server is contacted, unlike a real firmware update, whose steps last as long as the work on
	 * the device takes.
	 */
	private static final long				STEP_MILLIS		= 700;
	/**
	 * Only success statuses are listed, so every update that is not cancelled here reaches
	 * COMM_CHECK_SUCCESS and counts as successful, unlike a real firmware update, which can fail
	 * on the device.
	 */
	private static final UpdateStatus.Status[]	STEPS		= { UpdateStatus.Status.START_TRANSFER,
			UpdateStatus.Status.SUCCESS_TRANSFER, UpdateStatus.Status.START_VERIFY, UpdateStatus.Status.SUCCESS_VERIFY,
			UpdateStatus.Status.COMM_CHECK_START, UpdateStatus.Status.COMM_CHECK_SUCCESS };

	private final ServerState				state;
	private final Consumer<ServerEvent>		events;
	private final ExecutorService			worker			= Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "firmware updates");
		thread.setDaemon(true);
		return thread;
	});
	private final List<UpdateDefinition>	catalog			= new ArrayList<UpdateDefinition>();
	private final List<UpdateDefinition>	offered			= new ArrayList<UpdateDefinition>();
	private final Map<String, UpdateStatus>	statuses		= new LinkedHashMap<String, UpdateStatus>();
	private int								total, completed, cancelled, successful;
	private UpdateRetrievalStatus			retrievalStatus	= UpdateRetrievalStatus.INITIALIZED;
	private UpdateRetrievalSettings			settings;
	private UpdateCheckSchedule				schedule		= new UpdateCheckSchedule();

	/**
	 * The data file: the catalogue, what the update server offers and its URL.
	 */
	static final class FirmwareSeed {

		String					updateUrl;
		List<UpdateDefinition>	catalog;
		List<UpdateDefinition>	offered;
	}

	FirmwareRoutes(URL seed, ServerState state, Consumer<ServerEvent> events) throws IOException {
		this.state = state;
		this.events = events;
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypes(new Class[] { FirmwareSeed.class, UpdateDefinition.class });
		xstream.alias("firmware", FirmwareSeed.class);
		xstream.alias("update", UpdateDefinition.class);
		xstream.alias("model", String.class);
		xstream.useAttributeFor(UpdateDefinition.class, "id");
		xstream.useAttributeFor(UpdateDefinition.class, "applicationId");
		xstream.useAttributeFor(UpdateDefinition.class, "displayVersion");
		try (InputStream input = seed.openStream()) {
			FirmwareSeed data = (FirmwareSeed) xstream.fromXML(input);
			catalog.addAll(data.catalog);
			offered.addAll(data.offered);
			// The update URL is only kept in the settings: retrieve never contacts it and takes
			// new definitions from the seeded offered list, whereas a real check asks the update
			// server at that address.
			settings = new UpdateRetrievalSettings(data.updateUrl, Boolean.FALSE, Boolean.TRUE);
		}
	}

	synchronized List<String> getCatalog() {
		return catalog.stream().map(UpdateDefinition::getId).toList();
	}

	synchronized UpdateStatus getStatus(String deviceId) {
		return statuses.get(deviceId);
	}

	synchronized UpdateRetrievalSettings getSettings() {
		return settings;
	}

	synchronized UpdateCheckSchedule getSchedule() {
		return schedule;
	}

	/**
	 * The update server publishes the definition; the server checks, as its schedule would.
	 */
	void offer(UpdateDefinition definition) {
		synchronized (this) {
			offered.add(definition);
		}
		worker.execute(this::retrieve);
	}

	void retrievalStatus(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, retrievalStatus);
	}

	void updateProgress(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, progress());
	}

	synchronized void updateStatus(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, new ArrayList<UpdateStatus>(statuses.values()));
	}

	void loadUpdates(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, updates());
	}

	void checkForUpdates(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE);
		worker.execute(this::retrieve);
	}

	/**
	 * Starts a round (a new one when the last has ended) with the devices ("UPDATE_DEVICE_MAPPING": each
	 * definition with the ids of its devices) pending, then updates them one after the other.
	 */
	@SuppressWarnings("unchecked")
	void updateDevices(HttpExchange exchange, String username) throws IOException {
		Map<UpdateDefinition, List<String>> mapping = (Map<UpdateDefinition, List<String>>) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("UPDATE_DEVICE_MAPPING"));
		CentralServer.replyObjects(exchange, Boolean.TRUE);
		List<UpdateStatus> pending = new ArrayList<UpdateStatus>();
		synchronized (this) {
			if (progress().isComplete()) {
				statuses.clear();
				total = completed = cancelled = successful = 0;
			}
			for (Map.Entry<UpdateDefinition, List<String>> entry : mapping.entrySet()) {
				for (String deviceId : entry.getValue()) {
					UpdateStatus status = status(device(deviceId), entry.getKey(), UpdateStatus.Status.PENDING);
					statuses.put(deviceId, status);
					pending.add(status);
					total++;
				}
			}
			events.accept(new UpdateStatusEvent(pending, progress()));
		}
		for (UpdateStatus each : pending) {
			worker.execute(() -> update(each));
		}
	}

	/**
	 * Adds the definitions that the catalog.xml of the uploaded zip ("FirmwareCatalog.zip") lists.
	 */
	@SuppressWarnings("unchecked")
	void uploadCatalogZip(HttpExchange exchange, String username) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.lastIndexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
		List<UpdateDefinition> definitions = null;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, end - start))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().equals("catalog.xml")) {
					definitions = (List<UpdateDefinition>) Decoder.fromXml(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		if (definitions == null) {
			CentralServer.replyObjects(exchange, Boolean.FALSE, "The file is no firmware catalogue.");
			return;
		}
		synchronized (this) {
			catalog.removeAll(definitions);
			catalog.addAll(definitions);
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE);
	}

	/**
	 * Cancels the pending updates and replies their devices.
	 */
	void cancelUpdates(HttpExchange exchange, String username) throws IOException {
		ArrayList<Device> devices = new ArrayList<Device>();
		List<UpdateStatus> changed = new ArrayList<UpdateStatus>();
		synchronized (this) {
			for (UpdateStatus status : statuses.values()) {
				if (status.getStatus() == UpdateStatus.Status.PENDING) {
					changed.add(next(status, UpdateStatus.Status.CANCELLED, null));
					devices.add(status.getDevice());
					cancelled++;
				}
			}
			changed.forEach(status -> statuses.put(status.getDevice().getId(), status));
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE, devices);
		events.accept(new UpdateStatusEvent(changed, progress()));
	}

	void retrievalSettings(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, getSettings());
	}

	/**
	 * Stores the settings ("UPDATE_RETRIEVAL_SETTINGS") as the next version.
	 */
	void setRetrievalSettings(HttpExchange exchange, String username) throws IOException {
		UpdateRetrievalSettings changed = (UpdateRetrievalSettings) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("UPDATE_RETRIEVAL_SETTINGS"));
		synchronized (this) {
			changed.setVersion(settings.getVersion() + 1);
			settings = changed;
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE);
	}

	void checkSchedule(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Boolean.TRUE, getSchedule());
	}

	/**
	 * Stores the schedule ("UPDATE_CHECK_SCHEDULE") and replies the next check (now when disabled); a
	 * check in the past is refused with an IllegalArgumentException.
	 */
	void setCheckSchedule(HttpExchange exchange, String username) throws IOException {
		UpdateCheckSchedule changed = (UpdateCheckSchedule) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("UPDATE_CHECK_SCHEDULE"));
		Date now = new Date();
		boolean disabled = changed.getInterval() == UpdateCheckInterval.DISABLED;
		if (!disabled && changed.getTime().before(now)) {
			CentralServer.replyObjects(exchange, Boolean.FALSE, new IllegalArgumentException("The check is in the past."));
			return;
		}
		synchronized (this) {
			schedule = changed;
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE, disabled ? now : changed.getTime());
	}

	/**
	 * Checks the update server and retrieves what it offers beyond the catalogue, telling every event
	 * stream each step.
	 */
	private void retrieve() {
		List<UpdateDefinition> found = new ArrayList<UpdateDefinition>();
		synchronized (this) {
			offered.stream().filter(definition -> !catalog.contains(definition)).forEach(found::add);
		}
		boolean available = !found.isEmpty();
		retrieval(UpdateRetrievalStatus.CHECK_IN_PROGRESS, false);
		retrieval(UpdateRetrievalStatus.CHECK_COMPLETE, available);
		if (available) {
			retrieval(UpdateRetrievalStatus.RETRIEVAL_IN_PROGRESS, true);
			synchronized (this) {
				catalog.addAll(found);
			}
			events.accept(new UpdatesAvailableEvent(updates()));
			retrieval(UpdateRetrievalStatus.RETRIEVAL_COMPLETE, true);
		}
	}

	private void retrieval(UpdateRetrievalStatus status, boolean available) {
		pause();
		retrievalStatus = status;
		events.accept(new UpdateRetrievalEvent(status, available));
	}

	/**
	 * Moves the device through the steps of its update, unless it was cancelled.
	 */
	private void update(UpdateStatus pending) {
		String deviceId = pending.getDevice().getId();
		for (UpdateStatus.Status step : STEPS) {
			pause();
			synchronized (this) {
				UpdateStatus status = statuses.get(deviceId);
				if (status == null || status.getStatus() == UpdateStatus.Status.CANCELLED) {
					return;
				}
				boolean done = step == UpdateStatus.Status.COMM_CHECK_SUCCESS;
				status = next(status, step, done ? new Date() : null);
				statuses.put(deviceId, status);
				if (done) {
					completed++;
					successful++;
				}
				events.accept(new UpdateStatusEvent(new ArrayList<UpdateStatus>(List.of(status)), progress()));
			}
		}
	}

	/**
	 * @return each definition of the catalogue that some devices' models have, with those devices
	 */
	private synchronized LinkedHashMap<UpdateDefinition, List<Device>> updates() {
		LinkedHashMap<UpdateDefinition, List<Device>> updates = new LinkedHashMap<UpdateDefinition, List<Device>>();
		for (UpdateDefinition definition : catalog) {
			List<Device> devices = state.getDevices().stream().filter(device -> definition.getModels().contains(device.getModel()))
					.toList();
			if (!devices.isEmpty()) {
				updates.put(definition, new ArrayList<Device>(devices));
			}
		}
		return updates;
	}

	private synchronized UpdateProgress progress() {
		int pending = (int) statuses.values().stream().filter(status -> status.getStatus() == UpdateStatus.Status.PENDING)
				.count();
		return new UpdateProgress(total, completed, cancelled, successful, pending);
	}

	private Device device(String deviceId) {
		return state.getDevices().stream().filter(device -> device.getId().equals(deviceId)).findFirst().orElseThrow();
	}

	private static UpdateStatus status(Device device, UpdateDefinition definition, UpdateStatus.Status step) {
		return new UpdateStatus(device, step, definition.getApplicationId(), definition.getDisplayVersion(),
				device.getProductData().getAosVersion(), 0, null);
	}

	private static UpdateStatus next(UpdateStatus status, UpdateStatus.Status step, Date endTime) {
		return new UpdateStatus(status.getDevice(), step, status.getDeviceType(), status.getAppVersion(), status.getAosVersion(),
				0, endTime);
	}

	private static void pause() {
		try {
			Thread.sleep(STEP_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
