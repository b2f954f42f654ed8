/*
 * Each test launches the client as a separate JVM through the Equinox launcher jar with a scenario
 * name, waits up to 180 seconds, and then asserts on the exit code and on the state read back from
 * CentralServer. The server, and an Xvfb display when one is needed, are started once for the
 * class. Tests that need an untouched seed or an https server swap the static server field for a
 * fresh one and restore it afterwards. While the client runs, readOutput copies its console into a
 * log and turns SELFTEST: SERVER lines into calls on the server.
 */
package com.obmenix.isxc.client.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.camera.SurveillancePostMode;
import com.netbotz.parser.variable.Variable;
import com.netbotz.model.map.CustomMap;
import com.obmenix.isxc.stubs.server.CentralServer;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.stubs.server.CentralServer;
import com.obmenix.updateRetrieval.UpdateCheckInterval;
import com.obmenix.varlib.model.devices.Device;

/**
 * Starts the stand-in central server on a free loopback port and launches the assembled client with
 * the self-test application, once a scenario, the way the launch script does (a restart exit code
 * launches it again). The jobs run inside the real workbench; this side checks the exit codes and
 * what the server now holds, and makes the server-side changes the jobs wait for. Starts its own Xvfb
 * when DISPLAY is unset.
 */
public class WorkbenchJobsTest {

	/**
	 * Exit code the client returns when it asks to be launched again; the reboot, shutdown,
	 * user-group and restart tests expect it.
	 */
	private static final int		EXIT_RESTART	= 23;

	/**
	 * Static so that launch and the reader thread in readOutput reach whichever server is current;
	 * snapshotReports and launchHttps replace it for their run.
	 */
	private static CentralServer	server;
	private static Process			xvfb;
	private static String			display;
	private static Path				work;

	@BeforeClass
	public static void startServerAndDisplay() throws Exception {
		// Homes, workspaces and logs for every scenario go under this directory; the rcp.workdir
		// system property overrides it.
		work = Paths.get(System.getProperty("rcp.workdir", "target/selftest"));
		Files.createDirectories(work);
		// Port 0 lets the server take a free port, which launch reads back with getPort.
		server = new CentralServer(0, CentralServer.defaultSeed());
		server.start();
		display = System.getenv("DISPLAY");
		if (display == null || display.isEmpty()) {
			// Tries display numbers 90 to 139, skipping any that has an X socket or a lock file in
			// /tmp, and starts Xvfb on the first free one; setting xvfb ends the loop.
			for (int n = 90; n < 140 && xvfb == null; n++) {
				if (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) {
					continue;
				}
				xvfb = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
						.redirectErrorStream(true).redirectOutput(work.resolve("xvfb.log").toFile()).start();
				// Waits up to 50 × 100 ms = 5 seconds for the X socket; the display is used even
				// if the socket has not appeared by then.
				for (int i = 0; i < 50 && !new File("/tmp/.X11-unix/X" + n).exists(); i++) {
					Thread.sleep(100);
				}
				display = ":" + n;
			}
		}
	}

	@AfterClass
	public static void stopServerAndDisplay() {
		// Stops only the server held at that moment, so tests that swap it must restore the shared
		// one.
		server.stop();
		if (xvfb != null) {
			xvfb.destroy();
		}
	}

	/**
	 * Launches the client once with the scenario and returns its exit code; fails when a check inside
	 * the workbench failed.
	 */
	private static int launch(String scenario, String user, String... extra) throws Exception {
		Path launcher;
		// Finds the launcher jar by name in the plugins directory; orElseThrow fails the launch
		// when none is there.
		try (Stream<Path> s = Files.list(Paths.get(System.getProperty("rcp.plugins", "target/plugins")))) {
			launcher = s.filter(p -> p.getFileName().toString().matches("org\\.eclipse\\.equinox\\.launcher-[0-9].*\\.jar"))
					.findFirst().orElseThrow();
		}
		// Each scenario gets its own user.home and workspace, and -clearPersistedState is passed,
		// so workbench state from one scenario does not carry into another; the username is also
		// passed as the password.
		List<String> cmd = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + work.resolve("home-" + scenario).toAbsolutePath(), "-jar", launcher.toString(), "-configuration",
				Paths.get(System.getProperty("rcp.configuration", "target/test-configuration")).toAbsolutePath().toString(),
				"-data", work.resolve("workspace-" + scenario).toAbsolutePath().toString(), "-application",
				"com.obmenix.isxc.client.selftest", "-consoleLog", "-nosplash", "-clearPersistedState", "-server", "127.0.0.1", "-port",
				Integer.toString(server.getPort()), "-username", user, "-userpassword", user, "-scenario", scenario));
		cmd.addAll(List.of(extra));
		ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		// the desktop the client opens web pages with: the recording browser of the remote monitoring test
		builder.environment().put("XDG_DATA_HOME", work.resolve("xdg").toAbsolutePath().toString());
		// Both XDG directories point at one folder, where remoteMonitoringJobsReachTheServer
		// writes its desktop entry and mimeapps.list.
		builder.environment().put("XDG_CONFIG_HOME", work.resolve("xdg").toAbsolutePath().toString());
		Process process = builder.start();
		StringBuilder log = new StringBuilder();
		// The output is read on its own thread so the client does not stall on a full pipe while
		// waitFor blocks, and so SERVER requests are carried out while the client waits on them.
		Thread reader = new Thread(() -> readOutput(process, log));
		reader.start();
		// A client still running after 180 seconds is killed, and the assertion below then fails
		// the test once the log has been printed.
		boolean done = process.waitFor(180, TimeUnit.SECONDS);
		if (!done) {
			process.destroyForcibly();
		}
		// Gives the reader at most 5 seconds to drain the remaining output before the log is
		// printed.
		reader.join(5000);
		System.out.println(log);
		assertTrue(scenario + ": the client did not end in time", done);
		assertTrue(scenario + ": no check may fail", log.toString().contains(" failed") && log.indexOf("SELFTEST: FAIL") < 0);
		// Reached only when done is true, so exitValue is read from a process that has ended.
		return process.exitValue();
	}

	/** Echoes the client's output and carries out its requests to the server. */
	private static void readOutput(Process process, StringBuilder log) {
		// Reads UTF-8 lines until the process closes its output.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Appends under the log's lock; launch reads the log only after joining this
				// thread.
				synchronized (log) {
					log.append(line).append('\n');
				}
				// Split on single spaces, so for "SELFTEST: SERVER addUser 3 guest" words[3] is 3
				// and words[4] is guest.
				String[] words = line.split(" ");
				if (line.startsWith("SELFTEST: SERVER addDevice ")) {
					server.addDevice(new Device(words[3], "Appliance " + words[3], "Appliance", null), words[4]);
				} else if (line.startsWith("SELFTEST: SERVER setSensorValue ")) {
					server.setSensorValue(words[3], Double.valueOf(words[4]));
				} else if (line.startsWith("SELFTEST: SERVER addUser ")) {
					server.addUser(Integer.parseInt(words[3]), words[4], words[4]);
				} else if (line.startsWith("SELFTEST: SERVER raiseAlert ")) {
					server.raiseAlert(words[3]);
				} else if (line.startsWith("SELFTEST: SERVER offerFirmwareUpdate ")) {
					server.offerFirmwareUpdate(new UpdateDefinition(words[3], "pod", "1.4.0", "Sensor pod firmware 1.4.0.",
							List.of("Sensor Pod 150")));
				}
			}
		} catch (IOException e) {
			// An IO error ends the reading and is kept in the log that launch prints.
			log.append(e).append('\n');
		}
	}

	@Test
	public void administratorJobs() throws Exception {
		// Read before launching, so the +1 check holds whatever logouts earlier tests caused.
		int logouts = server.getLogoutCount();
		assertEquals(0, launch("admin", "admin"));
		assertEquals("exit logs out", logouts + 1, server.getLogoutCount());
	}

	@Test
	public void deviceViewsAndSensors() throws Exception {
		assertEquals(0, launch("devices", "admin"));
	}

	@Test
	public void alertsAndAlertSettings() throws Exception {
		assertEquals(0, launch("alerts", "admin"));
		assertTrue("resolved on the server", server.getAlert("alert-1").isResolved());
		assertEquals(AcknowledgmentStatus.ACKNOWLEDGED, server.getAcknowledgmentStatus("alert-2"));
		for (Variable variable : server.getApplianceVariables("dev-100").values()) {
			assertTrue("removed from the appliance: " + variable.getLabel(),
					!List.of("Mail the night shift", "Night", "Too hot").contains(variable.getLabel()));
		}
	}

	@Test
	public void firmwareUpdateJobs() throws Exception {
		assertEquals(0, launch("firmware", "admin"));
		assertTrue(server.getFirmwareCatalog().containsAll(List.of("camerapod-2.1.0", "ups-6.2.0", "pod-1.4.0")));
		assertEquals(Set.of(UpdateStatus.Status.COMM_CHECK_SUCCESS, UpdateStatus.Status.CANCELLED), Set.of(
				server.getFirmwareUpdateStatus("dev-100").getStatus(), server.getFirmwareUpdateStatus("dev-200").getStatus()));
		assertEquals("https://updatesstage.vendor.example:443/isxc/", server.getUpdateRetrievalSettings().getUpdateUrl());
		assertEquals(UpdateCheckInterval.DAILY, server.getUpdateCheckSchedule().getInterval());
	}

	@Test
	public void snapshotReports() throws Exception {
		// the reports show the seed's devices and sensors, which the other jobs change
		CentralServer shared = server;
		server = new CentralServer(0, CentralServer.defaultSeed());
		server.start();
		try {
			assertEquals(0, launch("snapshotreports", "admin"));
		} finally {
			server.stop();
			server = shared;
		}
	}

	@Test
	public void alertsMenuJobs() throws Exception {
		assertEquals(0, launch("alertui", "admin"));
		// Any tested action whose id starts with nbAlertAct_new is enough.
		assertTrue("a new action tested", server.getTestedActions().stream().anyMatch(id -> id.startsWith("nbAlertAct_new")));
		for (Variable variable : server.getApplianceVariables("dev-100").values()) {
			assertTrue("removed from the appliance: " + variable.getLabel(),
					!List.of("Page the night shift", "Weekend", "Too warm in Rack A").contains(variable.getLabel()));
		}
	}

	@Test
	public void operatorHoldsOnlyItsGroupsPermissions() throws Exception {
		assertEquals(0, launch("operator", "operator"));
	}

	@Test
	public void compositeSensorsAndCustomPropertiesReachTheServer() throws Exception {
		assertEquals(0, launch("compositesensors", "operator"));
		assertEquals(1, server.getCompositeSensor("Rack A Inlet Temperature").getSensorIds().size());
		assertNull(server.getCompositeSensor("Rack A Temperature Total"));
		assertEquals("the pod's map position saved before a composite sensor joined its group", new java.awt.Point(520, 60),
				server.getCustomMap("group-rack-a").getPoint("dev-102"));
		assertEquals("AT-1002", server.getCustomPropertyValue("dev-100", "Asset Tag"));
		assertNull(server.getCustomPropertyValue("dev-101", "Rack Position"));
	}

	@Test
	public void cameraSettingsBehindTheCameraLicences() throws Exception {
		assertEquals(0, launch("surveillance", "admin"));
		// The expected values match what SurveillanceJobs saved: rackB has post mode DISABLED, and
		// rackA has the 1280x1024 resolution, the ALERTS post mode and an event retry held at 60,
		// with neither licensed.
		SurveillanceCameraSettings rackA = server.getCameraSettings("camera-dev-102");
		SurveillanceCameraSettings rackB = server.getCameraSettings("camera-dev-201");
		assertEquals(SurveillancePostMode.DISABLED, rackB.getPostMode());
		assertEquals("1280x1024", rackA.getMode().getLabel());
		assertEquals(SurveillancePostMode.ALERTS, rackA.getPostMode());
		assertEquals("an event retry out of range is saved at its bound", 60, rackA.getErrorRetry());
		assertTrue("no camera licence is granted", !rackA.isLicensed() && !rackB.isLicensed());
	}

	@Test
	public void mapViewJobsReachTheServer() throws Exception {
		assertEquals(0, launch("maps", "admin"));
		CustomMap map = server.getCustomMap("group-rack-a");
		assertEquals("moved and saved", new java.awt.Point(70, 80), map.getPoint("dev-100"));
		assertTrue("settings pages", map.useLargeIcons() && !map.getShowLabels() && server.hasMapBackground("group-rack-a"));
		assertEquals("sensor settings", "dev-100-HUMID", map.getSensorId("dev-100"));
		// defaultSettingsDeviceGroupId is the map id under which the default icon settings are
		// read back.
		assertTrue("default icon settings", server.getCustomMap("defaultSettingsDeviceGroupId").useLargeIcons());
		assertEquals(0, launch("maps", "operator"));
	}

	@Test
	public void rebootServerReachesTheServerAndItsEventRestartsTheClient() throws Exception {
		assertEquals(EXIT_RESTART, launch("reboot", "admin"));
		assertTrue(server.getCommands().contains("reboot"));
	}

	@Test
	public void shutdownServerReachesTheServerAndItsEventRestartsTheClient() throws Exception {
		assertEquals(EXIT_RESTART, launch("shutdown", "admin"));
		assertTrue(server.getCommands().contains("shutdown"));
	}

	@Test
	public void massConfigurationReadSavedAppliedAndRemoved() throws Exception {
		assertEquals(0, launch("massconfig", "admin"));
		assertEquals(MassCfgJobs.DNS, server.getConfiguration("dev-200").get("network.dns"));
		assertEquals("10.0.0.1", server.getConfiguration("dev-100").get("network.dns"));
		assertTrue(server.getSavedConfigurations().isEmpty());
	}

	@Test
	public void deviceReportsExportsAndSensorHistory() throws Exception {
		assertEquals(0, launch("reports", "admin"));
		assertTrue(server.getReports().isEmpty() && server.getExports().isEmpty());
	}

	@Test
	public void clipPlayerPlaysAndExportsTheSeededAlertClip() throws Exception {
		assertEquals(0, launch("clipplayer", "admin"));
	}

	@Test
	public void usersGroupsLdapServersAndSessions() throws Exception {
		assertEquals(EXIT_RESTART, launch("usergroups", "admin"));
		assertTrue(!server.getUsernames().contains("guest") && server.getUsernames().contains("operator"));
		assertTrue(!server.getUserGroups().contains("Operators") && server.getLdapServers().equals(List.of("Corporate Directory")));
	}

	@Test
	public void remoteMonitoringJobsReachTheServer() throws Exception {
		// The desktop entry's command appends every URL it is given to browser.log, and
		// mimeapps.list makes it the https handler, so the file's lines are exactly the pages
		// opened.
		Path pages = work.resolve("browser.log").toAbsolutePath();
		Files.deleteIfExists(pages);
		Path applications = Files.createDirectories(work.resolve("xdg/applications"));
		// With sh -c, "browser" becomes $0 and the %u URL becomes $1.
		Files.writeString(applications.resolve("selftest-browser.desktop"), "[Desktop Entry]\nType=Application\nName=Browser\n"
				+ "Exec=sh -c 'echo \"$1\" >> " + pages + "' browser %u\n");
		Files.writeString(work.resolve("xdg/mimeapps.list"),
				"[Default Applications]\nx-scheme-handler/https=selftest-browser.desktop\n");
		assertEquals(0, launch("ivan", "admin"));
		assertEquals("What Is opens the page", List.of("https://www.product-info.example/dcim"), Files.readAllLines(pages));
		assertEquals("the hidden dialog's environment", "https://demo.service.example", server.getIvanPostUrl());
		assertEquals(1, server.getIvanSyncCount());
		assertFalse("unregistered", server.isIvanServiceEnabled());
	}

	@Test
	public void restartLogsInAgain() throws Exception {
		String marker = work.resolve("restarted").toAbsolutePath().toString();
		Files.deleteIfExists(Paths.get(marker));
		// Read before the loop, so logins + 2 means this scenario added exactly two logins.
		int logins = server.getLoginCount("operator");
		int code = EXIT_RESTART;
		// Relaunches while the client exits with the restart code, at most three launches; the
		// marker file passed with -marker is deleted beforehand so the first run starts without
		// it.
		for (int run = 0; run < 3 && code == EXIT_RESTART; run++) {
			code = launch("restart", "operator", "-marker", marker);
		}
		assertEquals(0, code);
		assertEquals("logged in, restarted, logged in again", logins + 2, server.getLoginCount("operator"));
	}

	/**
	 * Launches the scenario "ssl" with -ssl against a stand-in server that serves https, answering the
	 * certificate dialog with the button, and checks the exit code and the logins the server saw.
	 */
	private static void launchHttps(String button, int exitCode, int logins) throws Exception {
		// The https server replaces the shared one for the launch, and finally restores the shared
		// one so later tests use the plain server again.
		CentralServer http = server;
		server = new CentralServer(0, CentralServer.defaultSeed());
		server.useSsl(work.resolve("server-key.p12"));
		server.start();
		try {
			// -certificate carries the button label the client answers the certificate dialog
			// with.
			assertEquals(exitCode, launch("ssl", "admin", "-ssl", "-certificate", button));
			assertEquals(logins, server.getLoginCount("admin"));
		} finally {
			server.stop();
			server = http;
		}
	}

	@Test
	public void httpsStartLogsInOnceTheCertificateIsAcceptedAndKeepsItWhenAlwaysAccepted() throws Exception {
		// The keystore under the ssl scenario's user.home is deleted, so the first launch has to
		// ask about the certificate.
		Path keyStore = work.resolve("home-ssl/.isxc/keystore");
		Files.deleteIfExists(keyStore);
		launchHttps("Always Accept", 0, 1);
		assertTrue("kept in user.home/.isxc", Files.size(keyStore) > 0);
		// the kept certificate is not asked about: a dialog would be rejected and the login fail
		launchHttps("Reject", 0, 1);
	}

	@Test
	public void refusedCertificateEndsTheLogin() throws Exception {
		// With no keystore the certificate dialog appears, so answering Reject must end the client
		// with code 1 and no login.
		Files.deleteIfExists(work.resolve("home-ssl/.isxc/keystore"));
		launchHttps("Reject", 1, 0);
	}
}
