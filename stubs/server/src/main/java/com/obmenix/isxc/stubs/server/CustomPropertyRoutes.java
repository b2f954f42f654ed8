/* Stand-in for the central server: its custom property keys and their values on devices and sensors. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.CustomPropertyEvent;
import com.netbotz.xfer.events.CustomPropertyKeyEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.netbotz.xfer.events.ServerEvent.EventType;
import com.sun.net.httpserver.HttpExchange;

/**
 * The custom property keys the stand-in server holds, numbered as it creates them, and their values,
 * one per key and device or sensor (the associated variable), seeded at start. Every change goes out
 * on the event streams. Thread-safe: each answer runs alone.
 */
final class CustomPropertyRoutes {

	private final Consumer<ServerEvent>				events;
	private final Map<Integer, CustomPropertyKey>	keys		= new LinkedHashMap<Integer, CustomPropertyKey>();
	private final Map<String, CustomProperty>		properties	= new LinkedHashMap<String, CustomProperty>();
	private int										lastKey;

	/**
	 * @param events sends an event on every open event stream
	 */
	CustomPropertyRoutes(Seed seed, Consumer<ServerEvent> events) {
		this.events = events;
		for (CustomPropertyKey key : seed.propertyKeys) {
			keys.put(key.getId(), key);
			lastKey = Math.max(lastKey, key.getId());
		}
		for (CustomProperty property : seed.properties) {
			properties.put(id(property), property);
		}
	}

	synchronized void listKeys(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<CustomPropertyKey>(keys.values()));
	}

	synchronized void listProperties(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<CustomProperty>(properties.values()));
	}

	/**
	 * Numbers and keeps the "CustomPropertyKey" parameter and replies it.
	 */
	synchronized void createKey(HttpExchange exchange, String username) throws IOException {
		CustomPropertyKey key = (CustomPropertyKey) parameter(exchange, "CustomPropertyKey");
		key.setId(++lastKey);
		keys.put(key.getId(), key);
		CentralServer.replyObjects(exchange, key);
		events.accept(new CustomPropertyKeyEvent(EventType.CREATE, key));
	}

	synchronized void updateKey(HttpExchange exchange, String username) throws IOException {
		CustomPropertyKey changed = (CustomPropertyKey) parameter(exchange, "CustomPropertyKey");
		CustomPropertyKey key = keys.get(changed.getId());
		if (key == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		key.setPropertyName(changed.getPropertyName());
		CentralServer.replyObjects(exchange);
		events.accept(new CustomPropertyKeyEvent(EventType.UPDATE, key));
	}

	/**
	 * Deletes the key and its values.
	 */
	synchronized void deleteKey(HttpExchange exchange, String username) throws IOException {
		CustomPropertyKey key = keys.remove(((CustomPropertyKey) parameter(exchange, "CustomPropertyKey")).getId());
		if (key == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		List<CustomProperty> removed = new ArrayList<CustomProperty>();
		properties.values().removeIf(property -> property.getCustomPropertyKeyId() == key.getId() && removed.add(property));
		CentralServer.replyObjects(exchange);
		events.accept(new CustomPropertyKeyEvent(EventType.DELETE, key));
		if (!removed.isEmpty()) {
			events.accept(new CustomPropertyEvent(EventType.DELETE, removed));
		}
	}

	synchronized void createProperty(HttpExchange exchange, String username) throws IOException {
		change(exchange, EventType.CREATE, List.of((CustomProperty) parameter(exchange, "CustomProperty")));
	}

	/**
	 * Gives each associated variable of the "varIds" parameter the "value" of the "CustomPropertyKey".
	 */
	synchronized void createBulkProperty(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		CustomPropertyKey key = (CustomPropertyKey) Decoder.fromXml(parameters.get("CustomPropertyKey"));
		List<CustomProperty> created = new ArrayList<CustomProperty>();
		for (Object varId : (List<?>) Decoder.fromXml(parameters.get("varIds"))) {
			created.add(new CustomProperty((String) varId, key.getId(), parameters.get("value")));
		}
		change(exchange, EventType.CREATE, created);
	}

	synchronized void updateProperty(HttpExchange exchange, String username) throws IOException {
		change(exchange, EventType.UPDATE, List.of((CustomProperty) parameter(exchange, "CustomProperty")));
	}

	@SuppressWarnings("unchecked")
	synchronized void updateProperties(HttpExchange exchange, String username) throws IOException {
		change(exchange, EventType.UPDATE, (List<CustomProperty>) parameter(exchange, "CustomProperty"));
	}

	synchronized void deleteProperty(HttpExchange exchange, String username) throws IOException {
		change(exchange, EventType.DELETE, List.of((CustomProperty) parameter(exchange, "CustomProperty")));
	}

	@SuppressWarnings("unchecked")
	synchronized void deleteProperties(HttpExchange exchange, String username) throws IOException {
		change(exchange, EventType.DELETE, (List<CustomProperty>) parameter(exchange, "CustomProperty"));
	}

	/**
	 * @return the value the associated variable holds for the key of that name, or null
	 */
	synchronized String getValue(String varId, String keyName) {
		for (CustomPropertyKey key : keys.values()) {
			CustomProperty property = key.getPropertyName().equals(keyName) ? properties.get(varId + "/" + key.getId())
					: null;
			if (property != null) {
				return property.getValue();
			}
		}
		return null;
	}

	/**
	 * Keeps or deletes the values, replies and tells every event stream.
	 */
	private void change(HttpExchange exchange, EventType type, List<CustomProperty> changed) throws IOException {
		for (CustomProperty property : changed) {
			if (type == EventType.DELETE) {
				properties.remove(id(property));
			} else {
				properties.put(id(property), property);
			}
		}
		CentralServer.replyObjects(exchange);
		events.accept(new CustomPropertyEvent(type, changed));
	}

	private static Object parameter(HttpExchange exchange, String name) throws IOException {
		return Decoder.fromXml(CentralServer.formParameters(exchange).get(name));
	}

	private static String id(CustomProperty property) {
		return property.getAssociatedVarId() + "/" + property.getCustomPropertyKeyId();
	}
}
