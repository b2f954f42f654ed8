/* Stand-in for the central server: its cameras, their settings and licences, and its network settings. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.netbotz.camera.CameraCapabilities;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.CameraRate;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.netbotz.surveillance.model.SurveillanceRestDevice;
import com.netbotz.util.Pair;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.sun.net.httpserver.HttpExchange;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The cameras (one on each pod that carries one: through its appliance, or over REST for a pod that
 * hangs on none), with the settings and capabilities seeded in cameras.xml beside this class; the
 * settings are read and written, each write echoed as a change of the camera's pod. It holds no
 * camera licence: none is available and no camera is licensed, whatever a write asks. It also answers
 * its private network (address and prefix length), where it reaches appliances through its second
 * interface.
 */
final class CameraRoutes {

	private final ServerState								state;
	private final Consumer<ServerEvent>						events;
	private final CameraSeed								seed;
	private final Map<String, SurveillanceCameraSettings>	settings	= new ConcurrentHashMap<String, SurveillanceCameraSettings>();

	/**
	 * The shape of cameras.xml.
	 */
	static final class CameraSeed {

		String				privateNetwork;
		int					privatePrefix;
		List<SeedCamera>	cameras;
	}

	/**
	 * The settings and capabilities of the camera on the pod.
	 */
	static final class SeedCamera {

		String						pod;
		SurveillanceCameraSettings	settings;
		CameraCapabilities			capabilities;
	}

	CameraRoutes(URL seedFile, ServerState state, Consumer<ServerEvent> events) throws IOException {
		this.state = state;
		this.events = events;
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypesByWildcard(new String[] { "com.netbotz.**", "com.obmenix.isxc.stubs.server.**" });
		xstream.alias("cameraSeed", CameraSeed.class);
		xstream.alias("camera", SeedCamera.class);
		xstream.alias("mode", CameraMode.class);
		xstream.alias("rate", CameraRate.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(int.class);
		xstream.useAttributeFor(boolean.class);
		try (InputStream input = seedFile.openStream()) {
			seed = (CameraSeed) xstream.fromXML(input);
		}
		for (SeedCamera camera : seed.cameras) {
			settings.put(uid(camera.pod), camera.settings);
		}
	}

	private static String uid(String podId) {
		return "camera-" + podId;
	}

	void list(HttpExchange exchange, String username) throws IOException {
		ArrayList<SurveillanceCamera> cameras = new ArrayList<SurveillanceCamera>();
		List<Device> devices = state.getDevices();
		for (Device device : devices) {
			if (device instanceof Pod && ((Pod) device).hasCamera()) {
				cameras.add(camera((Pod) device, devices));
			}
		}
		CentralServer.replyObjects(exchange, cameras);
	}

	private SurveillanceCamera camera(Pod pod, List<Device> devices) {
		String uid = uid(pod.getId());
		CameraCapabilities capabilities = seed.cameras.stream().filter(each -> each.pod.equals(pod.getId()))
				.map(each -> each.capabilities).findFirst().orElse(null);
		if (pod.getParentId() == null) {
			return new SurveillanceRestCamera(uid, pod.getCameraLabel(), new SurveillanceRestDevice(null, pod),
					settings.get(uid), capabilities);
		}
		Bot bot = (Bot) devices.stream().filter(each -> each.getId().equals(pod.getParentId())).findFirst().get();
		return new SurveillanceCamera(uid, pod.getCameraLabel(), new SurveillanceDevice(bot, pod), settings.get(uid),
				capabilities);
	}

	/**
	 * Keeps the settings of each camera ("settings": camera and settings pairs), unlicensed, and
	 * announces each camera's pod as changed.
	 */
	void set(HttpExchange exchange, String username) throws IOException {
		Collection<?> pairs = (Collection<?>) Decoder.fromXml(CentralServer.formParameters(exchange).get("settings"));
		CentralServer.replyEmpty(exchange);
		for (Object each : pairs) {
			Pair<?, ?> pair = (Pair<?, ?>) each;
			SurveillanceCamera camera = (SurveillanceCamera) pair.first;
			SurveillanceCameraSettings sent = (SurveillanceCameraSettings) pair.second;
			sent.setLicensed(false);
			settings.put(camera.getUid(), sent);
			events.accept(new DeviceEvent(DeviceEvent.CHANGED, camera.getSurveillanceDevice().getPod()));
		}
	}

	/**
	 * Answers the settings of the cameras ("uids"), in their order.
	 */
	void read(HttpExchange exchange, String username) throws IOException {
		ArrayList<SurveillanceCameraSettings> answer = new ArrayList<SurveillanceCameraSettings>();
		for (Object uid : (Collection<?>) Decoder.fromXml(CentralServer.formParameters(exchange).get("uids"))) {
			answer.add(settings.get(uid));
		}
		CentralServer.replyObjects(exchange, answer);
	}

	void availableLicenses(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Integer.valueOf(0));
	}

	void networkSettings(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, seed.privateNetwork, Integer.valueOf(seed.privatePrefix));
	}

	SurveillanceCameraSettings getSettings(String uid) {
		return settings.get(uid);
	}
}
