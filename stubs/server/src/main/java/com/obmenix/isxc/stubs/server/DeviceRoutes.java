/* Stand-in for the central server: what it answers of its own appliance and device scans. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;
import com.sun.net.httpserver.HttpExchange;

/**
 * The device routes beside the device and group lists: the server's own appliance, the
 * image sets devices are shown with, and the scan of devices, which, talking to no device, announces
 * each asked device as it is.
 */
final class DeviceRoutes {

	private final ServerState			state;
	private final List<DeviceImageSet>	imageSets;
	private final Consumer<ServerEvent>	events;

	/**
	 * @param imageSets the image sets devices can be shown with
	 * @param events sends an event on every open event stream
	 */
	DeviceRoutes(ServerState state, List<DeviceImageSet> imageSets, Consumer<ServerEvent> events) {
		this.state = state;
		this.imageSets = imageSets;
		this.events = events;
	}

	void server(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, state.getServer());
	}

	void listImageSets(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<DeviceImageSet>(imageSets));
	}

	/**
	 * Shows the devices ("nbDeviceID") with the image set ("deviceimageset"; without it, with that of
	 * their kind) from now on, and announces each changed device.
	 */
	void setImageSet(HttpExchange exchange, String username) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		List<String> ids = parameterValues(body, "nbDeviceID");
		List<String> imageSetIds = parameterValues(body, "deviceimageset");
		String imageSetId = imageSetIds.isEmpty() ? null : imageSetIds.get(0);
		CentralServer.replyEmpty(exchange);
		for (Device device : state.getDevices()) {
			if (ids.contains(device.getId())) {
				device.setImageSetId(imageSetId);
				events.accept(new DeviceEvent(DeviceEvent.CHANGED, device));
			}
		}
	}

	void scan(HttpExchange exchange, String username) throws IOException {
		List<String> ids = parameterValues(
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), "nbDeviceID");
		CentralServer.replyEmpty(exchange);
		for (Device device : state.getDevices()) {
			if (ids.contains(device.getId())) {
				events.accept(new DeviceEvent(DeviceEvent.CHANGED, device));
			}
		}
	}

	/**
	 * @param body a form body, encoded as the client's HTTP library encodes forms (ISO-8859-1)
	 * @return every value of the (repeated) form parameter
	 */
	private static List<String> parameterValues(String body, String name) {
		Charset charset = StandardCharsets.ISO_8859_1;
		List<String> values = new ArrayList<String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), charset).equals(name)) {
				values.add(URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
		return values;
	}
}
