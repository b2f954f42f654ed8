/*
 * Exercises the device report service in a fixed order where each step relies on the one before.
 * It creates an export, finds it by label and tests it against a reachable and an unreachable
 * target. A report built on that export is created, relabelled, and then deleted together with the
 * export. Results of create, update and delete are seen only through the service's lists, polled
 * with SelfTestApp.waitFor for up to ten seconds. Last, a sensor history is fetched for a window
 * bounded by two midnights.
 */
package com.obmenix.isxc.client.selftest;

import java.util.List;

import org.eclipse.ui.PlatformUI;

import com.netbotz.model.export.ExportConfig;
import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.reports.model.IDeviceReportsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.util.TimeUtils;
import com.obmenix.varlib.model.sensors.SensorHistory;
import com.obmenix.varlib.model.sensors.SensorValue;

/**
 * The device report jobs, through the service the program loads: an export created, tested and
 * deleted; a report on it created, updated and deleted; the sensor history for a graph over the
 * days from yesterday's midnight to tomorrow's.
 */
final class ReportJobs {

	/**
	 * Computed as 86400 in int and then multiplied by 1000L, so the result and every later sum
	 * stay in long.
	 */
	private static final long	DAY	= 24 * 60 * 60 * 1000L;

	private ReportJobs() {
	}

	static void run(SelfTestApp app) throws Exception {
		IDeviceReportsService service = PlatformUI.getWorkbench().getService(IDeviceReportsService.class);
		// Created with a null id, so it is found later by this label; the target is the local FTP
		// port passed to the run as -port.
		service.createExportConfiguration(new ExportConfig(null, "Report archive", "ftp://127.0.0.1:"
				+ app.argument("-port") + "/reports"));
		app.check("an export created is listed", () -> SelfTestApp.waitFor(() -> export(service) != null, 10));
		// Looked up again after the wait; if the export never appeared this is null and the steps
		// after it fail or throw.
		ExportConfig export = export(service);
		// Port 1 serves as the unreachable target: passing needs true for the real export and
		// false for that one.
		app.check("an export test tells a reachable target from an unreachable one", () -> service.testExport(export)
				&& !service.testExport(new ExportConfig(null, "Nowhere", "ftp://127.0.0.1:1/reports")));

		// Linked to the export by its id and naming one sensor; created with a null id and found
		// afterwards by label through report().
		service.createReport(new ReportEntry(null, "Rack A temperatures", export.getId(), List.of("dev-101-TEMP")));
		app.check("a report created is listed with its export", () -> SelfTestApp.waitFor(() -> report(service) != null, 10)
				&& service.getExportConfiguration(report(service)).getId().equals(export.getId()));
		// Outside any check: if the report was never listed, report() is null and this throws out
		// of run, which runScenario records as a failed scenario.
		String id = report(service).getId();
		// Same id with a new label and a second sensor, so the entry is replaced rather than
		// added; the export must still be used by exactly one report.
		service.updateReport(new ReportEntry(id, "Rack A climate", export.getId(), List.of("dev-101-TEMP", "dev-101-HUMID")));
		app.check("a report updated is listed as the server now holds it", () -> SelfTestApp.waitFor(() -> service
				.getReport(id).getLabel().equals("Rack A climate"), 10) && service.getReportsUsingExport(export.getId())
				.size() == 1);
		// The report goes before the export it references; the check then waits for both lists to
		// be empty.
		service.deleteReport(service.getReport(id));
		service.deleteExportConfiguration(new String[] { export.getId() });
		app.check("a report and an export deleted are no longer listed", () -> SelfTestApp.waitFor(() -> service
				.getDeviceReports().isEmpty() && service.getExportConfigurations().isEmpty(), 10));

		// Taking today as the last midnight, today - 1 rounds back to yesterday's midnight and
		// today + 1.5 days rounds to tomorrow's. The extra half day keeps that bound well inside
		// tomorrow instead of on the boundary.
		long today = TimeUtils.roundToLastMidnight(System.currentTimeMillis());
		List<SensorHistory> history = service.getSensorHistoryForGraph(List.of(PlatformUI.getWorkbench().getService(
				IDeviceService.class).getDevice("dev-101")), List.of(PlatformUI.getWorkbench().getService(
						ISensorService.class).getSensor("dev-101-TEMP")), TimeUtils.roundToLastMidnight(today - 1),
				TimeUtils.roundToLastMidnight(today + DAY + DAY / 2));
		// One history for the one device and sensor, whose values must be exactly 20.0, 20.5 and
		// 21.0 in that order.
		app.check("the sensor history for a graph holds the sensor's values of those days", () -> history.size() == 1
				&& history.get(0).getValues().stream().map(SensorValue::getValue).toList().equals(List.of(20.0, 20.5, 21.0)));
	}

	/**
	 * First export labelled Report archive, or null while none is listed.
	 */
	private static ExportConfig export(IDeviceReportsService service) {
		return service.getExportConfigurations().stream().filter(each -> each.getLabel().equals("Report archive"))
				.findFirst().orElse(null);
	}

	/**
	 * First report labelled Rack A temperatures, or null while none is listed; after the
	 * relabelling in run it is looked up by id instead.
	 */
	private static ReportEntry report(IDeviceReportsService service) {
		return service.getDeviceReports().stream().filter(each -> each.getLabel().equals("Rack A temperatures"))
				.findFirst().orElse(null);
	}
}
