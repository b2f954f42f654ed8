/* Stand-in for the central server: its reports, the exports their files go to and sensor history. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.netbotz.model.common.PersistentEvent;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.model.export.ExportEvent;
import com.netbotz.model.report.MaxPointsGraphReportFilter;
import com.netbotz.model.report.ReportEntry;
import com.netbotz.model.report.ReportEvent;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.sensors.SensorHistory;
import com.obmenix.varlib.model.sensors.SensorValue;
import com.sun.net.httpserver.HttpExchange;

/**
 * The reports and exports, created, updated and deleted by clients, each change told to every event
 * stream; a test of an export tries to connect to its target's host and port; sensor history comes
 * from the seed's past values. Thread-safe: each answer runs alone.
 */
final class ReportRoutes {

	private static final int								CONNECT_MILLIS	= 2000;

	private final Consumer<ServerEvent>						events;
	private final Map<String, ReportEntry>					reports			= new LinkedHashMap<String, ReportEntry>();
	private final Map<String, ExportConfig>					exports			= new LinkedHashMap<String, ExportConfig>();
	private final Map<String, List<SensorValue<Double>>>	history			= new LinkedHashMap<String, List<SensorValue<Double>>>();
	private int												lastId;

	ReportRoutes(Seed seed, Consumer<ServerEvent> events) {
		this.events = events;
		long now = System.currentTimeMillis();
		for (Seed.SeedPoint point : seed.history) {
			history.computeIfAbsent(point.sensor, id -> new ArrayList<SensorValue<Double>>()).add(
					new SensorValue<Double>(point.value, Severity.NONE, now - point.minutesAgo * 60000L));
		}
	}

	synchronized void listReports(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<ReportEntry>(reports.values()));
	}

	/**
	 * Creates the report, or updates it when it has an id.
	 */
	synchronized void saveReport(HttpExchange exchange, String username) throws IOException {
		ReportEntry report = (ReportEntry) Decoder.fromXml(CentralServer.formParameters(exchange).get("report"));
		SchedulerEvent.Type type = report.getId() == null ? SchedulerEvent.Type.CREATE : SchedulerEvent.Type.UPDATE;
		if (report.getId() == null) {
			report.setId("report-" + ++lastId);
		}
		reports.put(report.getId(), report);
		CentralServer.replyObjects(exchange);
		events.accept(new ReportEvent(type, report));
	}

	synchronized void deleteReports(HttpExchange exchange, String username) throws IOException {
		List<ReportEntry> deleted = new ArrayList<ReportEntry>();
		CentralServer.formParameters(exchange).values().forEach(id -> deleted.add(reports.remove(id)));
		CentralServer.replyObjects(exchange);
		deleted.stream().filter(each -> each != null)
				.forEach(each -> events.accept(new ReportEvent(SchedulerEvent.Type.DELETE, each)));
	}

	synchronized void listExports(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, new ArrayList<ExportConfig>(exports.values()));
	}

	/**
	 * Creates the export, or updates it when it has an id.
	 */
	synchronized void saveExport(HttpExchange exchange, String username) throws IOException {
		ExportConfig export = (ExportConfig) Decoder.fromXml(CentralServer.formParameters(exchange).get("export"));
		PersistentEvent.Type type = export.getId() == null ? PersistentEvent.Type.CREATE : PersistentEvent.Type.UPDATE;
		if (export.getId() == null) {
			export.setId("export-" + ++lastId);
		}
		exports.put(export.getId(), export);
		CentralServer.replyObjects(exchange);
		events.accept(new ExportEvent(type, export));
	}

	synchronized void deleteExports(HttpExchange exchange, String username) throws IOException {
		List<ExportConfig> deleted = new ArrayList<ExportConfig>();
		CentralServer.formParameters(exchange).values().forEach(id -> deleted.add(exports.remove(id)));
		CentralServer.replyEmpty(exchange);
		deleted.stream().filter(each -> each != null)
				.forEach(each -> events.accept(new ExportEvent(PersistentEvent.Type.DELETE, each)));
	}

	/**
	 * Replies "success" when a connection to the export's target opens, else why it did not.
	 */
	void testExport(HttpExchange exchange, String username) throws IOException {
		ExportConfig export = (ExportConfig) Decoder.fromXml(CentralServer.formParameters(exchange).get("export"));
		String answer = "success";
		try (Socket socket = new Socket()) {
			URI target = URI.create(export.getUrl());
			socket.connect(new InetSocketAddress(target.getHost(), target.getPort()), CONNECT_MILLIS);
		} catch (IOException | IllegalArgumentException e) {
			answer = "The target cannot be reached: " + e.getMessage();
		}
		CentralServer.replyObjects(exchange, answer);
	}

	/**
	 * Replies, for each asked sensor ("sensor", repeated), its values from "start" to "stop", thinned
	 * out to the filter's most values, then null.
	 */
	synchronized void sensorHistory(HttpExchange exchange, String username) throws IOException {
		long start = 0;
		long stop = 0;
		MaxPointsGraphReportFilter filter = null;
		List<String> sensorIds = new ArrayList<String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
			String[] parts = pair.split("=", 2);
			String value = parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.ISO_8859_1);
			switch (parts[0]) {
				case "sensor" -> sensorIds.add(value);
				case "start" -> start = Long.parseLong(value);
				case "stop" -> stop = Long.parseLong(value);
				case "filter" -> filter = (MaxPointsGraphReportFilter) Decoder.fromXml(value);
				default -> {
				}
			}
		}
		List<Object> replies = new ArrayList<Object>();
		for (String sensorId : sensorIds) {
			List<SensorValue<?>> values = new ArrayList<SensorValue<?>>();
			for (SensorValue<Double> value : history.getOrDefault(sensorId, List.of())) {
				if (value.getTimestamp() >= start && value.getTimestamp() <= stop) {
					values.add(value);
				}
			}
			long step = filter == null ? 1 : (values.size() + filter.getMaxPoints() - 1) / filter.getMaxPoints();
			List<SensorValue<?>> thinned = new ArrayList<SensorValue<?>>();
			for (int i = 0; i < values.size(); i += Math.max(step, 1)) {
				thinned.add(values.get(i));
			}
			replies.add(new SensorHistory(sensorId, thinned));
		}
		replies.add(null);
		CentralServer.replyObjects(exchange, replies.toArray());
	}

	/**
	 * @return the labels of the reports
	 */
	synchronized List<String> getReports() {
		return reports.values().stream().map(ReportEntry::getLabel).toList();
	}

	/**
	 * @return the labels of the exports
	 */
	synchronized List<String> getExports() {
		return exports.values().stream().map(ExportConfig::getLabel).toList();
	}
}
