/* Stand-in for the central server: the maps of the device groups and their background images. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.netbotz.model.map.CustomMap;
import com.netbotz.model.map.MapBackgroundImage;
import com.netbotz.model.map.MapViewMode;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.CustomMapEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.netbotz.xfer.events.ServerEvent.EventType;
import com.sun.net.httpserver.HttpExchange;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The map of each device group (objects with positions, labels and sensors, and how they are shown),
 * seeded from maps.xml beside this class, and the groups' background images with their bytes. A group
 * without a map gets an empty one when asked. Every saved or deleted map goes out on the event streams.
 * Thread-safe: each answer runs alone.
 */
final class MapRoutes {

	private final Consumer<ServerEvent>					events;
	private final Map<String, CustomMap>				maps		= new HashMap<String, CustomMap>();
	private final Map<String, MapBackgroundImage>		images		= new HashMap<String, MapBackgroundImage>();
	private final Map<String, byte[]>					imageBytes	= new HashMap<String, byte[]>();
	private MapViewMode									mode		= MapViewMode.DEFAULT;
	private int											lastId;

	/**
	 * The shape of maps.xml: the maps, and the groups whose background is the image beside it.
	 */
	static final class MapSeed {

		List<CustomMap>	maps;
		List<String>	backgrounds;
	}

	/**
	 * @param events sends an event on every open event stream
	 */
	MapRoutes(Consumer<ServerEvent> events) throws IOException {
		this.events = events;
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypes(new Class[] { MapSeed.class, CustomMap.class });
		xstream.alias("maps", MapSeed.class);
		xstream.alias("map", CustomMap.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(boolean.class);
		xstream.useAttributeFor(int.class);
		MapSeed seed;
		try (InputStream input = MapRoutes.class.getResourceAsStream("maps.xml")) {
			seed = (MapSeed) xstream.fromXML(input);
		}
		for (CustomMap map : seed.maps) {
			maps.put(map.getDeviceGroupId(), map);
		}
		try (InputStream input = MapRoutes.class.getResourceAsStream("map-background.png")) {
			byte[] bytes = input.readAllBytes();
			for (String groupId : seed.backgrounds) {
				putImage(null, groupId, bytes);
			}
		}
	}

	synchronized void getMode(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, mode);
	}

	synchronized void setMode(HttpExchange exchange, String username) throws IOException {
		mode = (MapViewMode) parameter(CentralServer.formParameters(exchange), "mode");
		CentralServer.replyObjects(exchange);
	}

	/**
	 * Replies the map of the "nbDeviceGroupID" group and its background image (or null).
	 */
	synchronized void getCustomMap(HttpExchange exchange, String username) throws IOException {
		String groupId = CentralServer.formParameters(exchange).get("nbDeviceGroupID");
		CentralServer.replyObjects(exchange, getMap(groupId), images.get(groupId));
	}

	/**
	 * Keeps the "map" parameter as its group's map, numbering a new one, and replies it.
	 */
	synchronized void setCustomMap(HttpExchange exchange, String username) throws IOException {
		CustomMap map = (CustomMap) parameter(CentralServer.formParameters(exchange), "map");
		if (map.getId() == null) {
			map.setId("map-" + ++lastId);
		}
		maps.put(map.getDeviceGroupId(), map);
		CentralServer.replyObjects(exchange, map);
		MapBackgroundImage image = images.get(map.getDeviceGroupId());
		events.accept(new CustomMapEvent(EventType.UPDATE, map, image == null ? null : image.getMD5()));
	}

	synchronized void deleteCustomMap(HttpExchange exchange, String username) throws IOException {
		CustomMap map = (CustomMap) parameter(CentralServer.formParameters(exchange), "map");
		maps.remove(map.getDeviceGroupId());
		CentralServer.replyObjects(exchange);
		events.accept(new CustomMapEvent(EventType.DELETE, map, null));
	}

	/**
	 * Replies the bytes of the background image of the group named by "value".
	 */
	synchronized void getImage(HttpExchange exchange, String username) throws IOException {
		byte[] bytes = imageBytes.get(CentralServer.formParameters(exchange).get("value"));
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/**
	 * Keeps the uploaded "bytes" (base64) as the background image of the "deviceGroupId" group.
	 */
	synchronized void createImage(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		putImage(parameters.get("id"), parameters.get("deviceGroupId"), Base64.getDecoder().decode(parameters.get("bytes")));
		CentralServer.replyEmpty(exchange);
	}

	/**
	 * Deletes the background image whose id is the "id" parameter.
	 */
	synchronized void deleteVariable(HttpExchange exchange, String username) throws IOException {
		String id = CentralServer.formParameters(exchange).get("id");
		images.values().removeIf(image -> image.getId().equals(id) && imageBytes.remove(image.getDeviceGroupId()) != null);
		CentralServer.replyEmpty(exchange);
	}

	/**
	 * @return a copy of the group's map, or null when the group has none
	 */
	synchronized CustomMap getMapOf(String groupId) {
		CustomMap map = maps.get(groupId);
		return map == null ? null : (CustomMap) Decoder.fromXml(Decoder.toXml(map));
	}

	/**
	 * @return whether the group has a background image
	 */
	synchronized boolean hasImage(String groupId) {
		return images.containsKey(groupId);
	}

	private CustomMap getMap(String groupId) {
		return maps.computeIfAbsent(groupId, id -> {
			CustomMap map = new CustomMap(id, true);
			map.setId("map-" + ++lastId);
			return map;
		});
	}

	private void putImage(String id, String groupId, byte[] bytes) {
		try {
			String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
			images.put(groupId, new MapBackgroundImage(id == null || id.isEmpty() ? "image-" + ++lastId : id, groupId, md5,
					bytes.length));
			imageBytes.put(groupId, bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object parameter(Map<String, String> parameters, String name) {
		return Decoder.fromXml(parameters.get(name));
	}
}
