/* Stand-in for the central server: the program the client logs in to, answering from in-memory state. */
package com.obmenix.isxc.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.map.CustomMap;
import com.netbotz.model.server.ServerCapabilities;
import com.netbotz.parser.variable.Variable;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.DeviceGroupEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.netbotz.xfer.events.ServerShutdownEvent;
import com.netbotz.xfer.events.UserGroupEvent;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.updateRetrieval.UpdateCheckSchedule;
import com.obmenix.updateRetrieval.UpdateRetrievalSettings;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Role;
import com.obmenix.varlib.model.usergroup.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in for the central server: an HTTP server on 127.0.0.1 that answers the client's POSTs from
 * the state seeded at start, keeps an event stream open for each logged-in client and records what it
 * was asked, for the tests. Every path needs the HTTP Basic credentials of a seed user. It talks to no
 * device and grants no licence.
 */
public final class CentralServer {

	private static final String					LOOPBACK			= "127.0.0.1";
	private static final String					INVALID_LOGIN		= "Invalid user name or password.";
	private static final long					KEEP_ALIVE_MILLIS	= 2000;
	private static final long					GOING_DOWN_MILLIS	= 1000;

	private final int							requestedPort;
	private final ServerState					state;
	private final ServerSensors					sensors;
	private final CustomPropertyRoutes			customProperties;
	private final FirmwareRoutes				firmware;
	private final MapRoutes						maps;
	private final Map<String, Route>			routes				= new HashMap<String, Route>();
	private final Map<String, EventSession>		sessions			= new ConcurrentHashMap<String, EventSession>();
	private final Map<String, String>			sessionUsers		= new ConcurrentHashMap<String, String>();
	private final Map<String, Integer>			logins				= new ConcurrentHashMap<String, Integer>();
	private final AtomicInteger					logouts				= new AtomicInteger();
	private final List<String>					commands			= new CopyOnWriteArrayList<String>();
	private Path								sslKeyStore;
	private final MassCfgRoutes					massCfg;
	private final UserGroupRoutes				userGroups;
	private final ReportRoutes					reports;
	private final IvanRoutes					ivan				= new IvanRoutes();
	private HttpServer							server;
	private ExecutorService						executor;
	private final AlertRoutes					alerts;
	private final ApplianceSettings				applianceSettings;
	private final CameraRoutes					cameras;

	/**
	 * The answer to one path, given the authenticated user's name.
	 */
	@FunctionalInterface
	interface Route {

		void answer(HttpExchange exchange, String username) throws IOException;
	}

	/**
	 * @param port the port to listen on, 0 for a free one
	 * @param seed the data file to start from, e.g. {@link #defaultSeed()}
	 */
	public CentralServer(int port, URL seed) throws IOException {
		requestedPort = port;
		Seed data = Seed.read(seed);
		state = new ServerState(data);
		sensors = new ServerSensors(data, state, this::sendEvent);
		routes.put("/nbc/compress/usergroup/login", this::login);
		routes.put("/nbc/compress/upgrade/about", this::about);
		routes.put("/nbc/event/login", this::openEventStream);
		routes.put("/nbc/event/logout", this::closeEventStream);
		routes.put("/nbc/status/Alive", this::alive);
		routes.put("/nbc/compress/security/loadRoles", this::loadRoles);
		routes.put("/nbc/compress/devicegroup/list", this::listGroups);
		routes.put("/nbc/compress/device/list", this::listDevices);
		DeviceRoutes deviceRoutes = new DeviceRoutes(state, data.imageSets, this::sendEvent);
		routes.put("/nbc/compress/device/server", deviceRoutes::server);
		routes.put("/nbc/compress/device/scan", deviceRoutes::scan);
		routes.put("/nbc/compress/map/getDeviceImageSet", deviceRoutes::listImageSets);
		routes.put("/nbc/compress/map/setDeviceImageSet", deviceRoutes::setImageSet);
		routes.put("/nbc/compress/sensor/units", sensors::listUnits);
		routes.put("/nbc/compress/sensor/list", sensors::listSensors);
		routes.put("/nbc/compress/customsensor/list", sensors::listComposites);
		routes.put("/nbc/compress/customsensor/create", sensors::createComposite);
		routes.put("/nbc/compress/customsensor/update", sensors::updateComposite);
		routes.put("/nbc/compress/customsensor/delete", sensors::deleteComposite);
		customProperties = new CustomPropertyRoutes(data, this::sendEvent);
		String customPropertiesPath = "/nbc/compress/customproperties/";
		routes.put(customPropertiesPath + "getAllCustomPropertyKeys", customProperties::listKeys);
		routes.put(customPropertiesPath + "getAllCustomProperties", customProperties::listProperties);
		routes.put(customPropertiesPath + "createCustomPropertyKey", customProperties::createKey);
		routes.put(customPropertiesPath + "updateCustomPropertyKey", customProperties::updateKey);
		routes.put(customPropertiesPath + "deleteCustomPropertyKey", customProperties::deleteKey);
		routes.put(customPropertiesPath + "createCustomProperty", customProperties::createProperty);
		routes.put(customPropertiesPath + "createBulkCustomProperty", customProperties::createBulkProperty);
		routes.put(customPropertiesPath + "updateCustomProperty", customProperties::updateProperty);
		routes.put(customPropertiesPath + "updateCustomProperties", customProperties::updateProperties);
		routes.put(customPropertiesPath + "deleteCustomProperty", customProperties::deleteProperty);
		routes.put(customPropertiesPath + "deleteCustomProperties", customProperties::deleteProperties);
		maps = new MapRoutes(this::sendEvent);
		routes.put("/nbc/compress/map/getMode", maps::getMode);
		routes.put("/nbc/compress/map/setMode", maps::setMode);
		routes.put("/nbc/compress/map/getCustomMap", maps::getCustomMap);
		routes.put("/nbc/compress/map/setCustomMap", maps::setCustomMap);
		routes.put("/nbc/compress/map/deleteCustomMap", maps::deleteCustomMap);
		routes.put("/nbc/image/get", maps::getImage);
		routes.put("/nbc/image/create", maps::createImage);
		routes.put("/nbc/compress/variable/delete", maps::deleteVariable);
		routes.put("/nbc/compress/server/reboot", this::reboot);
		routes.put("/nbc/compress/server/shutdown", this::shutdown);
		massCfg = new MassCfgRoutes(state, data.configuration, this::sendEvent);
		routes.put("/nbc/compress/massCfg/readConfiguration", massCfg::read);
		routes.put("/nbc/compress/massCfg/loadConfiguration", massCfg::load);
		routes.put("/nbc/compress/massCfg/applyConfiguration", massCfg::apply);
		routes.put("/nbc/compress/massCfg/apply6xUserConfiguration", massCfg::applyUserCommands);
		routes.put("/nbc/compress/massCfg/saveConfiguration", massCfg::save);
		routes.put("/nbc/compress/massCfg/removeConfiguration", massCfg::remove);
		routes.put("/nbc/compress/massCfg/renameConfiguration", massCfg::rename);
		routes.put("/nbc/compress/massCfg/getSavedConfigurations", massCfg::list);
		routes.put("/nbc/compress/massCfg/getConfigurableDevices", massCfg::configurable);
		routes.put("/nbc/compress/massCfg/readConfigurationResults", massCfg::results);
		routes.put("/nbc/compress/massCfg/getMassConfigDifferences", massCfg::differences);
		routes.put("/nbc/compress/massCfg/readConfigurationProgress", massCfg::progress);
		userGroups = new UserGroupRoutes(data, state, this);
		routes.put("/nbc/compress/usergroup/listUsersAndGroups", userGroups::list);
		routes.put("/nbc/compress/usergroup/deleteUser", userGroups::deleteUser);
		routes.put("/nbc/compress/usergroup/deleteGroup", userGroups::deleteGroup);
		routes.put("/nbc/compress/remoteauth/listServers", userGroups::listServers);
		routes.put("/nbc/compress/remoteauth/ldapGetUsersGroups", userGroups::usersAndGroups);
		routes.put("/nbc/compress/remoteauth/addLdapServer", userGroups::addServer);
		routes.put("/nbc/compress/remoteauth/updateLdapServer", userGroups::updateServer);
		routes.put("/nbc/compress/remoteauth/delete", userGroups::deleteServer);
		routes.put("/nbc/compress/remoteauth/ldapBindTest", userGroups::bindTest);
		routes.put("/nbc/compress/remoteauth/ldapUserGroupList", userGroups::userGroupList);
		routes.put("/nbc/compress/remoteauth/getGlobalAuthConfig", userGroups::getGlobalAuthConfig);
		routes.put("/nbc/compress/remoteauth/setGlobalAuthConfig", userGroups::setGlobalAuthConfig);
		routes.put("/nbc/compress/session/listLoggedInUsers", userGroups::sessions);
		routes.put("/nbc/compress/session/terminateSession", userGroups::terminate);
		reports = new ReportRoutes(data, this::sendEvent);
		routes.put("/nbc/compress/report/get", reports::listReports);
		routes.put("/nbc/compress/report/create", reports::saveReport);
		routes.put("/nbc/compress/report/delete", reports::deleteReports);
		routes.put("/nbc/compress/export/get", reports::listExports);
		routes.put("/nbc/compress/export/create", reports::saveExport);
		routes.put("/nbc/compress/export/delete", reports::deleteExports);
		routes.put("/nbc/compress/export/test", reports::testExport);
		routes.put("/nbc/compress/sensor/history", reports::sensorHistory);
		AlertSeed alertData = AlertSeed.read(CentralServer.class.getResource("alerts.xml"));
		alerts = new AlertRoutes(alertData, this::sendEvent);
		routes.put("/nbc/compress/alert/unresolved", alerts::unresolved);
		routes.put("/nbc/compress/alert/alertsByDate", alerts::byDate);
		routes.put("/nbc/compress/alert/details", alerts::details);
		routes.put("/nbc/compress/alert/resolve", alerts::resolve);
		routes.put("/nbc/compress/alert/acknowledgment", alerts::acknowledge);
		routes.put("/nbc/compress/alert/getAcknowledgments", alerts::listAcknowledgments);
		routes.put("/nbc/compress/alert/deleteAcknowledgment", alerts::deleteAcknowledgment);
		routes.put("/nbc/alert/clip", alerts::clip);
		applianceSettings = new ApplianceSettings(data, alertData, state, sensors);
		routes.put("/nbc/compress/bot/getPolicyClasses", applianceSettings::policyClasses);
		routes.put("/nbc/compress/massCfg/getMassConfigSettings", applianceSettings::read);
		routes.put("/nbc/compress/massCfg/doMassConfig", applianceSettings::write);
		routes.put("/nbc/compress/timesettings/getTimeZoneConfig", new TimeSettings(data.timeZone, data.locale)::getTimeZoneConfig);
		routes.put("/nbc/compress/ivan/getregistration", ivan::getRegistration);
		routes.put("/nbc/compress/ivan/updateregistration", ivan::updateRegistration);
		routes.put("/nbc/compress/ivan/getregistrationstatus", ivan::getRegistrationStatus);
		routes.put("/nbc/compress/ivan/getConnectionStatus", ivan::getConnectionStatus);
		routes.put("/nbc/compress/ivan/getlastposttime", ivan::getLastPostTime);
		routes.put("/nbc/compress/ivan/setPostUrl", ivan::setPostUrl);
		routes.put("/nbc/compress/ivan/forceResync", ivan::forceResync);
		routes.put("/nbc/compress/rms/testEvent", ivan::testEvent);
		cameras = new CameraRoutes(CentralServer.class.getResource("cameras.xml"), state, this::sendEvent);
		routes.put("/nbc/compress/camera/list", cameras::list);
		routes.put("/nbc/compress/surveillance/setCameraSettings", cameras::set);
		routes.put("/nbc/compress/surveillance/getCameraSettings", cameras::read);
		routes.put("/nbc/compress/surveillance/getAvailableLicenses", cameras::availableLicenses);
		routes.put("/nbc/compress/network/getSettings", cameras::networkSettings);
		routes.put("/nbc/compress/license/isValid", (exchange, username) -> replyObjects(exchange, Boolean.FALSE));
		firmware = new FirmwareRoutes(new URL(seed, "firmware.xml"), state, this::sendEvent);
		String fw = "/nbc/compress/firmwareUpdate/";
		routes.put(fw + "getRetrievalStatus", firmware::retrievalStatus);
		routes.put(fw + "getUpdateProgress", firmware::updateProgress);
		routes.put(fw + "getUpdateStatus", firmware::updateStatus);
		routes.put(fw + "loadUpdates", firmware::loadUpdates);
		routes.put(fw + "checkForUpdates", firmware::checkForUpdates);
		routes.put(fw + "updateDevices", firmware::updateDevices);
		routes.put(fw + "uploadCatalogZip", firmware::uploadCatalogZip);
		routes.put(fw + "cancelUpdates", firmware::cancelUpdates);
		routes.put(fw + "getRetrievalSettings", firmware::retrievalSettings);
		routes.put(fw + "setRetrievalSettings", firmware::setRetrievalSettings);
		routes.put(fw + "getCheckSchedule", firmware::checkSchedule);
		routes.put(fw + "setCheckSchedule", firmware::setCheckSchedule);
	}

	/**
	 * Starts the server on 127.0.0.1 and runs until killed: {@code CentralServer <port> [seed file] [--ssl]}.
	 * With --ssl it serves https, with the key in server-key.p12 beside its classes' folder (made at the
	 * first such start).
	 */
	public static void main(String[] args) throws IOException, URISyntaxException {
		List<String> arguments = new ArrayList<String>(List.of(args));
		boolean ssl = arguments.remove("--ssl");
		if (arguments.isEmpty()) {
			System.err.println("usage: CentralServer <port> [seed file] [--ssl]");
			System.exit(2);
		}
		URL seed = arguments.size() > 1 ? Path.of(arguments.get(1)).toUri().toURL() : defaultSeed();
		CentralServer server = new CentralServer(Integer.parseInt(arguments.get(0)), seed);
		if (ssl) {
			server.useSsl(Path.of(CentralServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.resolveSibling("server-key.p12"));
		}
		server.start();
		System.out.println("central server stand-in listening on " + LOOPBACK + ":" + server.getPort()
				+ (ssl ? " over https" : ""));
	}

	/**
	 * @return the seed file shipped beside this class
	 */
	public static URL defaultSeed() {
		return CentralServer.class.getResource("seed.xml");
	}

	/**
	 * Serves https from the next start, with the self-signed key in the key store, which the JDK's
	 * keytool makes when it does not exist.
	 */
	public synchronized void useSsl(Path keyStore) {
		sslKeyStore = keyStore;
	}

	public synchronized void start() throws IOException {
		if (sslKeyStore == null) {
			server = HttpServer.create(new InetSocketAddress(LOOPBACK, requestedPort), 0);
		} else {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, requestedPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ServerKey.sslContext(sslKeyStore)));
			server = https;
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Ends every event stream and stops listening.
	 */
	public synchronized void stop() {
		for (EventSession session : sessions.values()) {
			session.end();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Adds the device to the state and directly to the group, and tells every event stream: a
	 * DeviceEvent ADDED, then a DeviceGroupEvent CHANGED.
	 * 
	 * @throws IllegalArgumentException when there is no such group
	 */
	public void addDevice(Device device, String groupId) {
		DeviceGroup group = state.addDevice(device, groupId);
		sendEvent(new DeviceEvent(DeviceEvent.ADDED, device));
		sendEvent(new DeviceGroupEvent(DeviceEvent.CHANGED, group));
	}

	/**
	 * Gives the sensor the value and tells every event stream: a SensorEvent with the sensor and the
	 * composite sensors that combine it, directly or not, computed again.
	 * 
	 * @param value a number for a number sensor, the label of the state for a state sensor
	 * @throws IllegalArgumentException when there is no such sensor
	 */
	public void setSensorValue(String sensorId, Object value) {
		sensors.setSensorValue(sensorId, value);
	}

	/**
	 * Sends the event on every open event stream.
	 */
	public void sendEvent(ServerEvent event) {
		for (EventSession session : sessions.values()) {
			session.send(event);
		}
	}

	/**
	 * Adds a user, who logs in with the password, and tells every event stream.
	 */
	public void addUser(int userId, String username, String password) {
		User user = new User(userId, username, false);
		state.addUser(user, password);
		sendEvent(new UserGroupEvent((short) 0, user));
	}

	/**
	 * @return the names of the users
	 */
	public List<String> getUsernames() {
		return state.getUsers().stream().map(User::getUsername).toList();
	}

	/**
	 * @return the names of the user groups
	 */
	public List<String> getUserGroups() {
		return userGroups.getGroupNames();
	}

	/**
	 * @return the labels of the LDAP servers
	 */
	public List<String> getLdapServers() {
		return userGroups.getLdapServers();
	}

	/**
	 * @return the names of the saved configurations
	 */
	public List<String> getSavedConfigurations() {
		return massCfg.getSavedConfigurations();
	}

	/**
	 * @return the appliance's real-time configuration: the setting values by setting name
	 */
	public Map<String, String> getConfiguration(String deviceId) {
		return massCfg.getConfiguration(deviceId);
	}

	/**
	 * @return the labels of the reports
	 */
	public List<String> getReports() {
		return reports.getReports();
	}

	/**
	 * @return the labels of the exports
	 */
	public List<String> getExports() {
		return reports.getExports();
	}

	/**
	 * @return the user of each open event stream, by session id
	 */
	Map<String, String> getSessionUsers() {
		return Map.copyOf(sessionUsers);
	}

	/**
	 * Sends the event on the session's event stream alone.
	 */
	void sendEvent(String sessionId, ServerEvent event) {
		EventSession session = sessions.get(sessionId);
		if (session != null) {
			session.send(event);
		}
	}

	/**
	 * @return the composite sensor of that label, or null
	 */
	public CompositeSensorConfiguration getCompositeSensor(String label) {
		return sensors.getComposite(label);
	}

	/**
	 * @return the value the device or sensor holds for the custom property key of that name, or null
	 */
	public String getCustomPropertyValue(String varId, String keyName) {
		return customProperties.getValue(varId, keyName);
	}

	/**
	 * @return a copy of the map the server holds for the group, or null
	 */
	public CustomMap getCustomMap(String groupId) {
		return maps.getMapOf(groupId);
	}

	/**
	 * @return whether the server holds a background image for the group's map
	 */
	public boolean hasMapBackground(String groupId) {
		return maps.hasImage(groupId);
	}

	/**
	 * @return how many times the user logged in
	 */
	public int getLoginCount(String username) {
		return logins.getOrDefault(username, 0);
	}

	/**
	 * @return how many event logouts came
	 */
	public int getLogoutCount() {
		return logouts.get();
	}

	/**
	 * @return the server commands received, in order ("reboot", "shutdown")
	 */
	public List<String> getCommands() {
		return List.copyOf(commands);
	}

	/**
	 * Raises a new unresolved alert on the device and tells every event stream (an AlertEvent).
	 * 
	 * @return the alert's GUID
	 */
	public String raiseAlert(String deviceId) {
		return alerts.raise(deviceId);
	}

	/**
	 * @return the alert as the server holds it now, null when there is none of that GUID
	 */
	public Alert getAlert(String guid) {
		return alerts.getAlert(guid);
	}

	public AcknowledgmentStatus getAcknowledgmentStatus(String guid) {
		return alerts.getStatus(guid);
	}

	/**
	 * @return the alert settings (action classes, actions, profiles, thresholds) the appliance now holds,
	 *         by id
	 */
	public Map<String, Variable> getApplianceVariables(String botId) {
		return applianceSettings.getVariables(botId);
	}

	/**
	 * @return whether the remote monitoring service is enabled
	 */
	public boolean isIvanServiceEnabled() {
		return ivan.isServiceEnabled();
	}

	/**
	 * @return the address the server posts to the remote monitoring service at, or null when never set
	 */
	public String getIvanPostUrl() {
		return ivan.getPostUrl();
	}

	/**
	 * @return how many syncs with the remote monitoring service were made
	 */
	public int getIvanSyncCount() {
		return ivan.getSyncCount();
	}

	/**
	 * @return the settings the server holds for the camera of that unique id, null when none
	 */
	public SurveillanceCameraSettings getCameraSettings(String uid) {
		return cameras.getSettings(uid);
	}

	/**
	 * The update server publishes the firmware update; the server checks for updates, as its schedule
	 * would, and retrieves it.
	 */
	public void offerFirmwareUpdate(UpdateDefinition definition) {
		firmware.offer(definition);
	}

	/**
	 * @return the ids of the firmware update definitions in the catalogue
	 */
	public List<String> getFirmwareCatalog() {
		return firmware.getCatalog();
	}

	/**
	 * @return the device's firmware update status, null when it had none
	 */
	public UpdateStatus getFirmwareUpdateStatus(String deviceId) {
		return firmware.getStatus(deviceId);
	}

	public UpdateRetrievalSettings getUpdateRetrievalSettings() {
		return firmware.getSettings();
	}

	public UpdateCheckSchedule getUpdateCheckSchedule() {
		return firmware.getSchedule();
	}

	/**
	 * @return the ids of the alert actions tests were asked of, in order
	 */
	public List<String> getTestedActions() {
		synchronized (applianceSettings) {
			return new ArrayList<String>(applianceSettings.tested);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			String username = authenticate(exchange);
			Route route = routes.get(path);
			if (username == null) {
				replyText(exchange, 401, INVALID_LOGIN);
			} else if (route == null) {
				replyText(exchange, 404, "No such path: " + path);
			} else {
				route.answer(exchange, username);
			}
		}
	}

	/**
	 * @return the name of the seed user whose name and password the Basic authorization carries, or null
	 */
	private String authenticate(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String username = credentials.substring(0, colon);
		return state.isValidLogin(username, credentials.substring(colon + 1)) ? username : null;
	}

	private void login(HttpExchange exchange, String username) throws IOException {
		logins.merge(username, 1, Integer::sum);
		replyObjects(exchange, state.getUser(username), new ServerCapabilities());
	}

	private void about(HttpExchange exchange, String username) throws IOException {
		replyObjects(exchange, state.getVersion());
	}

	private void alive(HttpExchange exchange, String username) throws IOException {
		replyEmpty(exchange);
	}

	/**
	 * Replies every permission the server knows, then the licensed roles: none.
	 */
	private void loadRoles(HttpExchange exchange, String username) throws IOException {
		replyObjects(exchange, state.getPermissions(), new HashSet<Role>());
	}

	private void listGroups(HttpExchange exchange, String username) throws IOException {
		replyObjects(exchange, state.getGroups());
	}

	private void listDevices(HttpExchange exchange, String username) throws IOException {
		replyObjects(exchange, state.getDevices());
	}

	private void reboot(HttpExchange exchange, String username) throws IOException {
		command(exchange, "reboot", "nbc.rebooting");
	}

	private void shutdown(HttpExchange exchange, String username) throws IOException {
		command(exchange, "shutdown", "nbc.shuttingDown");
	}

	/**
	 * Keeps the reply open as the session's event stream until the session ends.
	 */
	private void openEventStream(HttpExchange exchange, String username) throws IOException {
		String sessionId = UUID.randomUUID().toString();
		exchange.getResponseHeaders().set("sessionId", sessionId);
		exchange.sendResponseHeaders(200, 0);
		EventSession session = new EventSession(exchange.getResponseBody());
		sessions.put(sessionId, session);
		sessionUsers.put(sessionId, username);
		try {
			session.keepAlive(KEEP_ALIVE_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			session.end();
			sessions.remove(sessionId);
			sessionUsers.remove(sessionId);
		}
	}

	private void closeEventStream(HttpExchange exchange, String username) throws IOException {
		String sessionId = formParameters(exchange).get("sessionId");
		EventSession session = sessionId == null ? null : sessions.remove(sessionId);
		if (session != null) {
			session.end();
		}
		logouts.incrementAndGet();
		replyEmpty(exchange);
	}

	/**
	 * Records the command, replies, then, as the server starts going down a moment later, tells every
	 * event stream. The stand-in itself keeps running, as the server that comes back.
	 */
	private void command(HttpExchange exchange, String command, String nlsMsgKey) throws IOException {
		commands.add(command);
		replyEmpty(exchange);
		exchange.close();
		try {
			Thread.sleep(GOING_DOWN_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sendEvent(new ServerShutdownEvent(nlsMsgKey));
	}

	/**
	 * Reads the application/x-www-form-urlencoded body, in ISO-8859-1: what the client's HTTP library
	 * encodes forms in.
	 */
	static Map<String, String> formParameters(HttpExchange exchange) throws IOException {
		Charset charset = StandardCharsets.ISO_8859_1;
		String body = new String(exchange.getRequestBody().readAllBytes(), charset);
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				parameters.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
			}
		}
		return parameters;
	}

	/**
	 * Replies 200 with an object stream of the objects.
	 */
	static void replyObjects(HttpExchange exchange, Object... objects) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ObjectOutputStream output = new Decoder().createObjectOutputStream(body)) {
			for (Object object : objects) {
				output.writeObject(object);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.size());
		body.writeTo(exchange.getResponseBody());
	}

	static void replyEmpty(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(200, -1);
	}

	static void replyText(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
