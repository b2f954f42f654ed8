/* Stand-in for the central server: its alerts, their acknowledgments and their clips. */
package com.obmenix.isxc.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.netbotz.model.alert.AlarmAcknowledgmentEvent;
import com.netbotz.model.alert.AlarmAcknowledgmentEvent.AcknowledgmentChange;
import com.netbotz.model.alert.AlertEvent;
import com.netbotz.request.ServerDataTokens;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentSet;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;
import com.sun.net.httpserver.HttpExchange;

/**
 * The alerts the stand-in server holds, seeded at start or raised since, with their acknowledgment
 * status and history; one seeded alert carries a short clip of JPEG frames made here. Resolving an
 * alert and adding or deleting an acknowledgment go out on the event streams. Thread-safe: each answer
 * and change runs alone.
 */
final class AlertRoutes {

	private final Consumer<ServerEvent>						events;
	private final Map<String, Alert>						alerts			= new LinkedHashMap<String, Alert>();
	private final Map<String, AcknowledgmentStatus>			statuses		= new HashMap<String, AcknowledgmentStatus>();
	private final Map<String, List<AlarmAcknowledgment<?>>>	acknowledgments	= new HashMap<String, List<AlarmAcknowledgment<?>>>();
	private final String									clipAlert;
	private final int										clipFrames;
	private int												lastId;

	/**
	 * @param events sends an event on every open event stream
	 */
	AlertRoutes(AlertSeed seed, Consumer<ServerEvent> events) {
		this.events = events;
		for (Alert alert : seed.alerts) {
			alerts.put(alert.getGuid(), alert);
		}
		clipAlert = seed.clipAlert;
		clipFrames = seed.clipFrames;
	}

	/**
	 * Raises a new unresolved alert on the device and tells every event stream.
	 * 
	 * @return the alert's GUID
	 */
	String raise(String deviceId) {
		Alert alert;
		synchronized (this) {
			alert = new Alert("alert-raised-" + (++lastId), deviceId, Severity.WARN, false, System.currentTimeMillis(),
					null);
			alerts.put(alert.getGuid(), alert);
		}
		events.accept(new AlertEvent(alert));
		return alert.getGuid();
	}

	synchronized Alert getAlert(String guid) {
		return alerts.get(guid);
	}

	synchronized AcknowledgmentStatus getStatus(String guid) {
		return statuses.getOrDefault(guid, AcknowledgmentStatus.UNACKNOWLEDGED);
	}

	/**
	 * Replies the unresolved alerts of the devices "nbDeviceID" names.
	 */
	synchronized void unresolved(HttpExchange exchange, String username) throws IOException {
		List<String> devices = form(exchange).get("nbDeviceID");
		ArrayList<Alert> list = new ArrayList<Alert>();
		for (Alert alert : alerts.values()) {
			if (!alert.isResolved() && devices != null && devices.contains(alert.getDeviceId())) {
				list.add(alert);
			}
		}
		CentralServer.replyObjects(exchange, list);
	}

	/**
	 * Replies every alert of the devices "nbDeviceID" names that started between "startdate" and
	 * "enddate", resolved or not.
	 */
	synchronized void byDate(HttpExchange exchange, String username) throws IOException {
		Map<String, List<String>> form = form(exchange);
		long start = Long.parseLong(form.get("startdate").get(0));
		long end = Long.parseLong(form.get("enddate").get(0));
		ArrayList<Alert> list = new ArrayList<Alert>();
		for (Alert alert : alerts.values()) {
			if (form.get("nbDeviceID").contains(alert.getDeviceId()) && alert.getStartTimeInMillis() >= start
					&& alert.getStartTimeInMillis() <= end) {
				list.add(alert);
			}
		}
		CentralServer.replyObjects(exchange, list);
	}

	/**
	 * Replies the alert "alertGuid" names, with the number of its comments.
	 */
	synchronized void details(HttpExchange exchange, String username) throws IOException {
		Alert alert = alerts.get(form(exchange).get("alertGuid").get(0));
		if (alert == null) {
			reply(exchange, 404, "No such alert.");
		} else {
			CentralServer.replyObjects(exchange, alert);
		}
	}

	/**
	 * Resolves the alert of the "alert" parameter and tells every event stream.
	 */
	void resolve(HttpExchange exchange, String username) throws IOException {
		Alert sent = (Alert) Decoder.fromXml(form(exchange).get("alert").get(0));
		Alert resolved;
		synchronized (this) {
			Alert alert = alerts.get(sent.getGuid());
			if (alert == null) {
				reply(exchange, 404, "No such alert.");
				return;
			}
			resolved = new Alert(alert.getGuid(), alert.getDeviceId(), alert.getSeverity(), true,
					alert.getStartTimeInMillis(), alert.getThresholdId());
			resolved.setCommentCount(alert.getCommentCount());
			alerts.put(resolved.getGuid(), resolved);
		}
		CentralServer.replyObjects(exchange);
		events.accept(new AlertEvent(resolved));
	}

	/**
	 * Gives the alerts of the "Alerts" parameter the status of "Status", with the comment of "Comment"
	 * when there is one, and tells every event stream of each acknowledgment made. When one of them
	 * holds that status already, nothing changes and the answer is 409 (conflict).
	 */
	void acknowledge(HttpExchange exchange, String username) throws IOException {
		Map<String, List<String>> form = form(exchange);
		Collection<?> guids = (Collection<?>) Decoder.fromXml(form.get("Alerts").get(0));
		AcknowledgmentStatus status = (AcknowledgmentStatus) Decoder.fromXml(form.get("Status").get(0));
		String comment = form.containsKey("Comment") ? form.get("Comment").get(0) : null;
		List<AlarmAcknowledgment<?>> made = new ArrayList<AlarmAcknowledgment<?>>();
		synchronized (this) {
			for (Object guid : guids) {
				if (!alerts.containsKey(guid) || getStatus((String) guid) == status) {
					reply(exchange, 409, "The alert is in that state already.");
					return;
				}
			}
			long now = System.currentTimeMillis();
			for (Object guid : guids) {
				statuses.put((String) guid, status);
				made.add(add(new AlarmAcknowledgment<AcknowledgmentStatus>("ack-" + (++lastId), (String) guid, username,
						now, status)));
				if (comment != null) {
					made.add(add(new AlarmAcknowledgmentComment("ack-" + (++lastId), (String) guid, username, now, comment)));
				}
			}
		}
		CentralServer.replyObjects(exchange);
		for (AlarmAcknowledgment<?> acknowledgment : made) {
			events.accept(new AlarmAcknowledgmentEvent(acknowledgment, AcknowledgmentChange.CREATE));
		}
	}

	private AlarmAcknowledgment<?> add(AlarmAcknowledgment<?> acknowledgment) {
		acknowledgments.computeIfAbsent(acknowledgment.getAlertId(), guid -> new ArrayList<AlarmAcknowledgment<?>>())
				.add(acknowledgment);
		if (acknowledgment instanceof AlarmAcknowledgmentComment) {
			Alert alert = alerts.get(acknowledgment.getAlertId());
			alert.setCommentCount(alert.getCommentCount() + 1);
		}
		return acknowledgment;
	}

	/**
	 * Replies the acknowledgments of the alert "Alert" names.
	 */
	synchronized void listAcknowledgments(HttpExchange exchange, String username) throws IOException {
		String guid = form(exchange).get("Alert").get(0);
		CentralServer.replyObjects(exchange,
				new AlarmAcknowledgmentSet(acknowledgments.getOrDefault(guid, new ArrayList<AlarmAcknowledgment<?>>())));
	}

	/**
	 * Deletes the comment of the "Acknowledgment" parameter and tells every event stream.
	 */
	void deleteAcknowledgment(HttpExchange exchange, String username) throws IOException {
		AlarmAcknowledgment<?> sent = (AlarmAcknowledgment<?>) Decoder.fromXml(form(exchange).get("Acknowledgment").get(0));
		AlarmAcknowledgment<?> deleted = null;
		synchronized (this) {
			List<AlarmAcknowledgment<?>> list = acknowledgments.getOrDefault(sent.getAlertId(),
					new ArrayList<AlarmAcknowledgment<?>>());
			for (AlarmAcknowledgment<?> acknowledgment : list) {
				if (acknowledgment.getId().equals(sent.getId())) {
					deleted = acknowledgment;
				}
			}
			if (deleted == null) {
				reply(exchange, 404, "No such acknowledgment.");
				return;
			}
			list.remove(deleted);
			Alert alert = alerts.get(deleted.getAlertId());
			alert.setCommentCount(alert.getCommentCount() - 1);
		}
		CentralServer.replyObjects(exchange);
		events.accept(new AlarmAcknowledgmentEvent(deleted, AcknowledgmentChange.DELETE));
	}

	/**
	 * Replies the clip of the alert "alertGuid" names: its frames, each a small gray JPEG taken a second
	 * after the one before from the alert's start, its audio track (the Ogg Vorbis chunks
	 * clip-audio-N.ogg beside this class, one a second from the start), its signature (the SHA-256
	 * digest of its frames), then the end of input; an alert without a clip has no frames.
	 */
	void clip(HttpExchange exchange, String username) throws IOException {
		String guid = form(exchange).get("alertGuid").get(0);
		Alert alert = getAlert(guid);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(body);
		MessageDigest signature;
		try {
			signature = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		for (int frame = 0; alert != null && guid.equals(clipAlert) && frame < clipFrames; frame++) {
			BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new Color(64 * frame % 256, 128, 192));
			graphics.fillRect(0, 0, 32, 24);
			graphics.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			output.write(ServerDataTokens.TOKEN_BEGIN_IMAGE);
			output.writeLong(alert.getStartTimeInMillis() + frame * 1000L);
			output.writeInt(jpeg.size());
			jpeg.writeTo(output);
			output.write(ServerDataTokens.TOKEN_END_IMAGE);
			signature.update(jpeg.toByteArray());
		}
		for (int second = 0; alert != null && guid.equals(clipAlert); second++) {
			InputStream audio = AlertRoutes.class.getResourceAsStream("clip-audio-" + second + ".ogg");
			if (audio == null) {
				output.write(ServerDataTokens.TOKEN_BEGIN_SGNTR);
				byte[] digest = signature.digest();
				output.writeInt(digest.length);
				output.write(digest);
				output.write(ServerDataTokens.TOKEN_END_IMAGE);
				break;
			}
			byte[] chunk = audio.readAllBytes();
			audio.close();
			output.write(ServerDataTokens.TOKEN_BEGIN_AUDIO);
			output.writeLong(alert.getStartTimeInMillis() + second * 1000L);
			output.writeInt(chunk.length);
			output.write(chunk);
			output.write(ServerDataTokens.TOKEN_END_IMAGE);
		}
		output.write(ServerDataTokens.TOKEN_END_INPUT);
		output.flush();
		exchange.sendResponseHeaders(200, body.size());
		body.writeTo(exchange.getResponseBody());
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/**
	 * Reads the form body (ISO-8859-1, as the client's HTTP library encodes forms).
	 * 
	 * @return every value of each (repeated) parameter, by name
	 */
	static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
		Charset charset = StandardCharsets.ISO_8859_1;
		Map<String, List<String>> form = new HashMap<String, List<String>>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.computeIfAbsent(URLDecoder.decode(pair.substring(0, equals), charset), name -> new ArrayList<String>())
						.add(URLDecoder.decode(pair.substring(equals + 1), charset));
			}
		}
		return form;
	}
}
