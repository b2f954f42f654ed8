/*
 * Extends the client Application, so that login and workbench start run as usual before one
 * scenario's checks run on the UI thread half a second after postStartup. Results pile up in
 * failures and passed through check, which every job class in the package calls back into. After
 * the workbench closes, start prints the totals and turns any failure into exit code 1. Dialogs
 * are answered by timers that poll the display's shells, and waits go through waitFor, which keeps
 * dispatching events, so these helpers belong on the display thread. Lines beginning SELFTEST:
 * SERVER are printed for the launching process to act on.
 */
package com.obmenix.isxc.client.selftest;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.handlers.IHandlerService;
import org.xml.sax.InputSource;

import com.obmenix.isxc.client.Application;
import com.obmenix.isxc.client.ApplicationWorkbenchAdvisor;
import com.obmenix.isxc.client.CertificateDialog;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.views.AllDevicesView;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorServiceListener;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.monitoring.MonitoringPerspective;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.services.ServiceRegistryReader;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The client application run with job tests: it logs in and starts the workbench as the client does,
 * then runs the checks of one scenario (-scenario NAME) the way a user would, prints
 * "SELFTEST: N passed, N failed" and returns 1 when a check failed. A line "SELFTEST: SERVER ..." asks
 * the test that launched it to change the stand-in server's state. The checks and the helpers that
 * answer dialogs are package-visible: a part's jobs may stand in a class of their own beside this one.
 */
public class SelfTestApp extends Application {

	/**
	 * Command ids run through execute: restart serves the restart scenario, reset serves the admin
	 * jobs, and reboot and shutdown go through confirmServerCommand.
	 */
	private static final String	RESTART			= "com.obmenix.isxc.monitoring.commands.restart";
	private static final String	RESET			= "com.obmenix.isxc.monitoring.commands.resetPerspective";
	private static final String	REBOOT			= "com.obmenix.isxc.monitoring.commands.rebootServer";
	private static final String	SHUTDOWN		= "com.obmenix.isxc.monitoring.commands.shutdownServer";
	/**
	 * Verifier named in the enablement expression that hasGroupPermission builds, paired there
	 * with PERM_BOT_CONFIG.
	 */
	private static final String	GROUP_VERIFIER	= "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier";

	/**
	 * Names of failed checks, with the exception text appended when one was thrown; whether it is
	 * empty decides both the exit code and whether the workbench closes after the scenario.
	 */
	private final List<String>	failures		= new ArrayList<String>();
	private int					passed;
	/**
	 * Set first thing in start, before any argument lookup; argument() reads it.
	 */
	private String[]			args;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (argument("-certificate") != null) {
			// the https start asks about the server's certificate before the workbench exists, on the
			// display the start then uses: the button pressed is the -certificate argument
			PlatformUI.createDisplay();
			// Passing false means neither dialog has to appear, so a start without them is not
			// counted as a failure.
			answer(CertificateDialog.TITLE, argument("-certificate"), false);
			answer("Login Failed", "OK", false);
		}
		// Returns only once the workbench has closed, which runScenario or its 30 second fallback
		// arranges, so the totals below are complete.
		Object code = super.start(context);
		System.out.println("SELFTEST: " + passed + " passed, " + failures.size() + " failed");
		for (String failure : failures) {
			System.out.println("SELFTEST: FAILED " + failure);
		}
		// Keeps the workbench's own exit code when every check passed, otherwise 1.
		return failures.isEmpty() ? code : Integer.valueOf(1);
	}

	@Override
	protected WorkbenchAdvisor createWorkbenchAdvisor() {
		return new ApplicationWorkbenchAdvisor() {
			@Override
			public void postStartup() {
				super.postStartup();
				// Deferred by 500 ms through the display timer, so the scenario starts from the
				// event loop once startup has finished rather than inside postStartup.
				Display.getCurrent().timerExec(500, SelfTestApp.this::runScenario);
			}
		};
	}

	String argument(String name) {
		// Uses the inherited three-argument form with null as the default, so an absent name gives
		// null.
		return argument(args, name, null);
	}

	private void runScenario() {
		String scenario = argument("-scenario");
		// Stays true unless a scenario expects the workbench to restart; then the workbench is
		// left open and a 30 second timer fails the run if the restart never happens.
		boolean closes = true;
		try {
			checkLoggedIn();
			// A missing -scenario makes this switch on a null string throw, which the catch below
			// records as a failed run.
			switch (scenario) {
				case "admin":
					adminJobs();
					break;
				case "devices":
					deviceAndSensorJobs();
					break;
				case "alerts":
					new AlertJobs(this).run();
					break;
				case "ivan":
					IvanJobs.run(this);
					break;
				case "firmware":
					new FirmwareJobs(this).run();
					break;
				case "snapshotreports":
					new SnapshotReportJobs(this).run();
					break;
				case "alertui":
					new AlertUiJobs(this).run();
					break;
				case "operator":
					check("the operator may configure devices in its own group only", () -> hasGroupPermission("group-rack-a")
							&& !hasGroupPermission("group-rack-b"));
					break;
				case "surveillance":
					new SurveillanceJobs(this).run();
					break;
				case "compositesensors":
					new CompositeSensorJobs(this).run();
					break;
				case "maps":
					new MapJobs(this).run();
					break;
				case "reboot":
					// confirmServerCommand gives true when no check has failed, so a confirmed
					// reboot leaves the workbench open for the restart; only shutdown also expects
					// the server's event dialog.
					closes = !confirmServerCommand(REBOOT, "Reboot Server", null);
					break;
				case "shutdown":
					closes = !confirmServerCommand(SHUTDOWN, "Shut Down Server", "Server Restarting");
					break;
				case "ssl":
					check("the connection is https", () -> ServerConnectionData.getInstance().getIsUsingSSL());
					break;
				case "massconfig":
					MassCfgJobs.run(this);
					break;
				case "reports":
					ReportJobs.run(this);
					break;
				case "clipplayer":
					ClipPlayerJobs.run(this);
					break;
				case "usergroups":
					// UserGroupJobs returns whether it set off a restart; if so, the workbench is
					// left for that restart.
					closes = !UserGroupJobs.run(this);
					break;
				case "restart":
					// The marker separates the two launches: the first creates it and runs the
					// restart command, the second finds it and just closes.
					File marker = new File(argument("-marker"));
					if (!marker.exists()) {
						marker.createNewFile();
						execute(RESTART);
						closes = false;
					}
					break;
				default:
					check("known scenario " + scenario, () -> false);
			}
		} catch (Exception e) {
			// Rethrown inside a check so the exception is counted, printed and stack-traced like
			// any other failed check.
			check("scenario " + scenario + " ran", () -> {
				throw e;
			});
		}
		// Any failure closes the workbench at once, even where a restart was expected.
		if (closes || !failures.isEmpty()) {
			PlatformUI.getWorkbench().close();
		} else {
			// the job restarts the workbench; if it does not, the run ends as a failure
			Display.getCurrent().timerExec(30000, () -> {
				check("the workbench restarted", () -> false);
				PlatformUI.getWorkbench().close();
			});
		}
	}

	/**
	 * Runs before every scenario, so each scenario's totals include these three checks.
	 */
	private void checkLoggedIn() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		check("logged in as " + argument("-username"), () -> argument("-username").equals(
				ServerConnectionData.getInstance().getUser().getUsername()));
		check("monitoring perspective open", () -> MonitoringPerspective.ID.equals(page.getPerspective().getId()));
		check("startup services loaded", () -> {
			for (IStartupService service : ServiceRegistryReader.getStartupServices()) {
				// Throwing puts the class name of the unloaded service into the failure text
				// instead of a plain false.
				if (!service.isLoaded()) {
					throw new AssertionError(service.getClass().getName() + " not loaded");
				}
			}
			// Also needs at least six startup services and a non-empty device map.
			return ServiceRegistryReader.getStartupServices().size() >= 6
					&& !PlatformUI.getWorkbench().getService(IDeviceService.class).getDeviceMap().isEmpty();
		});
	}

	private void adminJobs() throws Exception {
		String server = argument("-server");
		int port = Integer.parseInt(argument("-port"));
		check("a wrong password is refused with the server's message", () -> {
			// The check reads a non-null result as the refusal message and null as a successful
			// login, so the wrong password must give a message with the server's text and the
			// right one must give null.
			String refused = login(server, port, "admin", "wrong");
			return refused != null && refused.contains("Invalid user name or password")
					&& login(server, port, "admin", argument("-userpassword")) == null;
		});

		check("the administrator may configure devices in any group", () -> hasGroupPermission("group-rack-b"));

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// A view the perspective does not hold is opened first so the reset has something to
		// close; answer arms its timer before execute, because the confirmation opens while the
		// command runs.
		page.showView("org.eclipse.ui.views.PropertySheet");
		answer("Reset Perspective", "Reset Perspective", true);
		execute(RESET);
		check("Reset Perspective closes the views the perspective does not hold",
				() -> page.findView("org.eclipse.ui.views.PropertySheet") == null);

		// Concurrent so device events can be written while waitFor reads on the UI thread.
		Map<String, Device> added = new ConcurrentHashMap<String, Device>();
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		IDeviceModelListener listener = new IDeviceModelListener() {
			@Override
			public void devicesAdded(Map<String, Device> devices) {
				added.putAll(devices);
			}

			@Override
			public void devicesChanged(Map<String, Device> devices) {
			}

			@Override
			public void devicesRemoved(Map<String, Device> devices) {
			}
		};
		deviceService.addDeviceModelListener(listener);
		// Asks the launching process to add dev-300 to group-rack-a on the server; the listener
		// must see it within 20 seconds and the service must then return it.
		System.out.println("SELFTEST: SERVER addDevice dev-300 group-rack-a");
		check("a device added on the server reaches the device listeners",
				() -> waitFor(() -> added.containsKey("dev-300"), 20) && deviceService.getDevice("dev-300") != null);
		deviceService.removeDeviceModelListener(listener);
	}

	private void deviceAndSensorJobs() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart groupView = page.findView(DeviceGroupView.ID);
		IViewPart devicesView = page.findView(AllDevicesView.ID);
		// The selection providers are cast to StructuredViewer to reach the SWT tree and table,
		// whose items the checks read through labels.
		Tree tree = (Tree) ((StructuredViewer) groupView.getSite().getSelectionProvider()).getControl();
		Table table = (Table) ((StructuredViewer) devicesView.getSite().getSelectionProvider()).getControl();
		check("the device group view shows the server's groups", () -> waitFor(
				() -> labels(tree.getItems()).containsAll(List.of("All Devices", "Rack A", "Rack B")), 10));
		check("the all-devices view lists the server's devices", () -> waitFor(
				() -> labels(table.getItems()).containsAll(List.of("Rack A Appliance", "Rack A Pod 1", "Rack B Appliance")), 10));

		// Setting the selection does not notify listeners, so a Selection event carrying the item
		// is sent by hand, the way a user's click would.
		TreeItem rackB = find(tree.getItems(), "Rack B");
		tree.setSelection(rackB);
		Event click = new Event();
		click.item = rackB;
		tree.notifyListeners(SWT.Selection, click);
		check("a group selected in the device group view is its selection, and the devices view shows its devices", () -> {
			Object selected = ((IStructuredSelection) groupView.getSite().getSelectionProvider().getSelection())
					.getFirstElement();
			// The group must be the selection, and the devices view must then show Rack B's
			// appliance and no longer Rack A's, meaning it narrowed to the group.
			return selected instanceof DeviceGroup && ((DeviceGroup) selected).getId().equals("group-rack-b")
					&& waitFor(() -> labels(table.getItems()).contains("Rack B Appliance")
							&& !labels(table.getItems()).contains("Rack A Appliance"), 10);
		});

		ISensorService sensorService = PlatformUI.getWorkbench().getService(ISensorService.class);
		Map<String, Sensor> updated = new ConcurrentHashMap<String, Sensor>();
		ISensorServiceListener listener = new ISensorServiceListener() {
			@Override
			public void sensorsAdded(Collection<Sensor> sensors) {
			}

			@Override
			public void sensorsUpdated(Collection<Sensor> sensors) {
				sensors.forEach(sensor -> updated.put(sensor.getId(), sensor));
			}

			@Override
			public void sensorsRemoved(Collection<Sensor> sensors) {
			}
		};
		sensorService.addListener(listener);
		// Passing needs both the update event and the value 30.5 read back from the service.
		System.out.println("SELFTEST: SERVER setSensorValue dev-101-TEMP 30.5");
		check("a sensor value changed on the server reaches the sensor listeners", () -> waitFor(
				() -> updated.containsKey("dev-101-TEMP"), 20)
				&& value(sensorService.getSensor("dev-101-TEMP")) == 30.5);
		sensorService.removeListener(listener);

		ICompositeSensorService compositeService = PlatformUI.getWorkbench().getService(ICompositeSensorService.class);
		// Read before the composite exists so the expected mean can be worked out: with 30.5 from
		// the step above and, for example, 22.0 here, the average must be 26.25.
		double rackBTemperature = value(sensorService.getSensor("dev-201-TEMP"));
		compositeService.createCompositeSensor(Set.of("dev-101-TEMP", "dev-201-TEMP"), "Average Rack Temperature",
				CompositeSensorType.AVERAGE, SensorTypeFilter.Filter.TEMPERATURE, "degC", "group-rack-a");
		// Polls every composite for the one with this label and compares its sensor's value with
		// the mean within 1e-9, which leaves room for floating point rounding.
		check("a composite average of two temperature sensors shows their mean", () -> waitFor(() -> {
			for (CompositeSensorConfiguration composite : compositeService.getCompositeSensors()) {
				Sensor sensor = composite.getLabel().equals("Average Rack Temperature")
						? sensorService.getSensor(composite.getCustomSensorId()) : null;
				if (sensor != null && Math.abs(value(sensor) - (30.5 + rackBTemperature) / 2) < 1e-9) {
					return true;
				}
			}
			return false;
		}, 20));
	}

	/**
	 * Works only when the sensor value is a Number; any other type throws ClassCastException.
	 */
	static double value(Sensor sensor) {
		return ((Number) sensor.getSensorValue().getValue()).doubleValue();
	}

	/**
	 * Depth first: each tree item's text comes before those of its children, so nested groups are
	 * included; table items are simply listed in order.
	 */
	static List<String> labels(Item[] items) {
		List<String> labels = new ArrayList<String>();
		for (Item item : items) {
			labels.add(item.getText());
			if (item instanceof TreeItem) {
				labels.addAll(labels(((TreeItem) item).getItems()));
			}
		}
		return labels;
	}

	/**
	 * Depth-first search that returns the first item whose text matches, or null when none does.
	 */
	static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().equals(text) ? item : find(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs a server command from its menu entry's command, confirming its question.
	 * 
	 * @return whether the command went through (the event then restarts the workbench)
	 */
	private boolean confirmServerCommand(String commandId, String question, String eventMessage) throws Exception {
		answer(question, "OK", true);
		if (eventMessage != null) {
			// the server's event is told to the user before the restart
			answer(eventMessage, "OK", true);
		}
		execute(commandId);
		// Only failures already recorded count here; answer's timers record a dialog that never
		// opened on their own schedule.
		return failures.isEmpty();
	}

	boolean hasGroupPermission(String groupId) throws Exception {
		// Keeps the last group with that id; if none matches, group stays null and the expression
		// is evaluated against a null default variable.
		DeviceGroup group = null;
		for (DeviceGroup each : PlatformUI.getWorkbench().getService(IDeviceGroupService.class).getGroups().values()) {
			if (each.getId().equals(groupId)) {
				group = each;
			}
		}
		// Enablement XML of the same form as in plugin.xml, converted with the core expressions
		// framework; it tests the hasPermission property with the verifier and PERM_BOT_CONFIG as
		// arguments.
		String xml = "<enablement><test property=\"com.obmenix.isxc.permissions.model.hasPermission\" args=\""
				+ GROUP_VERIFIER + ",PERM_BOT_CONFIG\"/></enablement>";
		Expression expression = ExpressionConverter.getDefault().perform(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
		EvaluationContext context = new EvaluationContext(null, group);
		// Lets the property tester's bundle be activated; otherwise a tester that is not yet
		// loaded gives NOT_LOADED.
		context.setAllowPluginActivation(true);
		// Only TRUE counts, so FALSE and NOT_LOADED both return false.
		return expression.evaluate(context) == EvaluationResult.TRUE;
	}

	static void execute(String commandId) throws Exception {
		// Runs the command in the active window's handler service with no triggering event, the
		// same as choosing its menu entry.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId,
				null);
	}

	/**
	 * Presses a button of the dialog with that title as soon as it opens.
	 */
	void answer(String title, String buttonText, boolean required) {
		Display display = Display.getCurrent();
		// Polls every 100 ms for up to 20 seconds; only a required dialog that never shows is
		// recorded as a failure.
		long deadline = System.currentTimeMillis() + 20000;
		// One-element array so the lambda can reschedule itself.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// The shell must be visible and have exactly this title before its buttons are
				// searched.
				Button button = shell.isVisible() && title.equals(shell.getText()) ? findButton(shell, buttonText) : null;
				if (button != null) {
					// Presses the first matching button once and stops polling by not
					// rescheduling.
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			} else if (required) {
				check("dialog \"" + title + "\" opened", () -> false);
			}
		};
		display.timerExec(100, poll[0]);
	}

	static Button findButton(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			// Mnemonic ampersands are stripped before comparing, so OK matches &OK.
			if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(text)) {
				return (Button) child;
			}
			Button found = child instanceof Composite ? findButton((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Must run on the display thread: it pumps the event loop while waiting and sleeps 20 ms only
	 * when no event was pending, so UI updates and timers keep running. The condition is tested
	 * once more at the end, so one met right at the deadline still counts.
	 */
	static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Takes a Callable so checks may throw checked exceptions; any Throwable, AssertionError
	 * included, is a failure with its text and a stack trace, and a null or false result is a
	 * plain failure.
	 */
	void check(String name, Callable<Boolean> check) {
		try {
			if (Boolean.TRUE.equals(check.call())) {
				passed++;
				System.out.println("SELFTEST: ok   " + name);
				return;
			}
			failures.add(name);
		} catch (Throwable t) {
			failures.add(name + " (" + t + ")");
			t.printStackTrace(System.out);
		}
		System.out.println("SELFTEST: FAIL " + name);
	}
}
