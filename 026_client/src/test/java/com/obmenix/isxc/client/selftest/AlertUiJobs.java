/*
 * Drives the alert menu commands through their own dialogs and records pass or fail checks with
 * SelfTestApp, reading results back through the alert services. Each job gives drive a command id,
 * its parameters and a script of boolean steps. drive polls the script from a display timer while
 * the command's dialogs run, and retries the head step until it returns true. The steps find
 * shells by title and widgets by text, row data or widget name, change them, and fire the
 * Selection or mouse events their listeners expect. run's order matters: the context menu job
 * removes the threshold the menu job added, and both use the numeric parameters built once in a
 * field.
 */
package com.obmenix.isxc.client.selftest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;
import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.views.AllDevicesView;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

/**
 * The jobs of the alerts menu, run as a user runs them: the alert actions wizard, the alert profiles
 * wizard, the thresholds dialogs from the menu and from the device context menu, and the weekly
 * schedule editor. Each command's dialogs are answered by a script of steps, each taken as soon as its
 * dialog shows what it needs. What the appliances then hold is read back from the stand-in server
 * through the alert services; the JUnit test checks the server's final state.
 */
final class AlertUiJobs {

	/**
	 * Command ids executed through the handler service by drive; DEVICE is run with a device
	 * selected in the all-devices view.
	 */
	private static final String	ACTIONS		= "com.obmenix.isxc.alert.ui.commands.alertActions";
	private static final String	PROFILES	= "com.obmenix.isxc.alert.ui.commands.alertProfiles";
	private static final String	THRESHOLDS	= "com.obmenix.isxc.alert.ui.commands.thresholds";
	private static final String	DEVICE		= "com.obmenix.isxc.alert.ui.commands.deviceThresholds";
	/**
	 * Texts are compared after press strips mnemonic ampersands; RANGE is both a combo entry and
	 * the title of the editor it leads to, and NAME is the threshold label looked up in lists and
	 * on the appliance.
	 */
	private static final String	NEXT		= "Next >";
	private static final String	RANGE		= "Value Out of Range";
	private static final String	NAME		= "Too warm in Rack A";

	private final SelfTestApp	app;
	/**
	 * Captured at construction, so the object must be made on the UI thread; every helper reads
	 * shells from this display.
	 */
	private final Display		display		= Display.getCurrent();
	private final IWorkbench	workbench	= PlatformUI.getWorkbench();
	/**
	 * The appliance whose actions, profiles and thresholds the checks read back; construction
	 * fails on the cast unless getDevice returns a Bot for this id.
	 */
	private final Bot			rackA		= (Bot) workbench.getService(IDeviceService.class).getDevice("dev-100");
	/**
	 * Shared by the menu thresholds job and the context menu job, so both open the same numeric
	 * sensor thresholds dialog.
	 */
	private final Map<String, String>	numeric		= sensorType("/nbSensor/nbNumSensor", "/nbNumSensor", "Numeric Sensor");

	AlertUiJobs(SelfTestApp app) {
		this.app = app;
	}

	/**
	 * The actions job deletes its own action, but the threshold added in thresholds is only
	 * removed by deviceThresholds, so this order must stay.
	 */
	void run() throws Exception {
		actions();
		profiles();
		thresholds();
		deviceThresholds();
	}

	/**
	 * A new e-mail action on the Rack A appliance, saved on leaving its page and tested; then deleted
	 * as an existing action.
	 */
	private void actions() throws Exception {
		// Matched exactly by shell; a title that only starts with it is used just when no shell
		// has the exact title.
		String wizard = "Alert Actions";
		// Pick the action type, create a new action, tick the appliance, name it and add two
		// addresses, then test it and finish; the last step is retried until both Close and OK are
		// pressed on shells titled Alert Actions Saved.
		app.check("the alert actions wizard makes a new e-mail action and tests it", () -> drive(ACTIONS, Map.of(),
				() -> select(wizard, "Send E-mail") && press(wizard, NEXT),
				() -> press(wizard, "Create a new action") && press(wizard, NEXT),
				() -> check(wizard, "dev-100") && press(wizard, NEXT),
				() -> type(wizard, 0, "Page the night shift") && press(wizard, "Add..."),
				() -> type("Add E-mail Address", 0, "night@example.com") && press("Add E-mail Address", "OK"),
				() -> press(wizard, "Add..."),
				() -> type("Add E-mail Address", 0, "day@example.com") && press("Add E-mail Address", "OK"),
				() -> press(wizard, NEXT),
				() -> select(wizard, "Page the night shift") && press(wizard, "Test Actions"),
				() -> press("Test Actions", "Test"),
				() -> press(wizard, "Finish"),
				() -> press("Alert Actions Saved", "Close") && press("Alert Actions Saved", "OK")));
		// Read back only after drive returns, so the appliance's state after Finish is compared.
		IAlertActionsService actions = workbench.getService(IAlertActionsService.class);
		// The notify setting is compared as one comma-separated string, so the addresses' order
		// and count both matter.
		app.check("the appliance holds the new action with its addresses",
				() -> addresses(actions).equals("night@example.com,day@example.com"));
		// The && after drive runs the address check only when every step was taken; the step that
		// needs both earlier addresses as rows is retried until the page has loaded them.
		app.check("an existing e-mail action opened again shows its addresses, and one added keeps them all", () -> drive(ACTIONS,
				Map.of(), () -> select(wizard, "Send E-mail") && press(wizard, NEXT),
				() -> press(wizard, "Configure existing actions") && press(wizard, NEXT),
				() -> check(wizard, "dev-100") && press(wizard, NEXT),
				() -> check(wizard, "Page the night shift") && press(wizard, NEXT),
				() -> item(wizard, "night@example.com") != null && item(wizard, "day@example.com") != null
						&& press(wizard, "Add..."),
				() -> type("Add E-mail Address", 0, "weekend@example.com") && press("Add E-mail Address", "OK"),
				() -> press(wizard, NEXT),
				() -> press(wizard, "Finish"),
				() -> press("Alert Actions Saved", "Close") && press("Alert Actions Saved", "OK"))
				&& addresses(actions).equals("night@example.com,day@example.com,weekend@example.com"));
		// The ticked action is removed through the Delete Actions confirmation before Finish
		// saves.
		app.check("the alert actions wizard deletes an existing action", () -> drive(ACTIONS, Map.of(),
				() -> select(wizard, "Send E-mail") && press(wizard, NEXT),
				() -> press(wizard, "Configure existing actions") && press(wizard, NEXT),
				() -> check(wizard, "dev-100") && press(wizard, NEXT),
				() -> check(wizard, "Page the night shift") && press(wizard, "Delete Actions"),
				() -> press("Delete Actions", "OK"),
				() -> press(wizard, "Finish"),
				() -> press("Alert Actions Saved", "Close") && press("Alert Actions Saved", "OK")));
	}

	/**
	 * @return the addresses the appliance holds for the new e-mail action
	 */
	private String addresses(IAlertActionsService actions) {
		// Finds the action by label and returns its notify setting; an empty string when no action
		// has that label, so the equality checks fail instead of throwing.
		return actions.getActionsForBot(rackA, null).stream().filter(action -> action.getLabel().equals("Page the night shift"))
				.map(action -> action.getParameter("notify").getSetting().getStringValue()).findFirst().orElse("");
	}

	/**
	 * A new profile on the Rack A appliance with one sequence that runs an action, disabled until next
	 * year; then removed.
	 */
	private void profiles() throws Exception {
		String wizard = "Alert Profiles";
		// The sequence dialog's Add... opens the action picker, where the action is ticked by
		// label; the last step ticks the disable option, moves the date a year ahead and finishes.
		app.check("the alert profiles wizard adds a profile with a sequence and a disable date", () -> drive(PROFILES,
				Map.of(), () -> select(wizard, "dev-100") && press(wizard, NEXT),
				() -> press(wizard, "Add...") && type(wizard, 0, "Weekend") && press(wizard, "Add..."),
				() -> type("Add Alert Sequence", 0, "Night calls") && press("Add Alert Sequence", "Add..."),
				() -> check("Add Actions", "Mail Rack A staff") && press("Add Actions", "OK"),
				() -> press("Add Alert Sequence", "OK"),
				() -> press(wizard, "Disable the profile until") && nextYear(wizard) && press(wizard, "Finish")));
		IAlertProfilesService profiles = workbench.getService(IAlertProfilesService.class);
		// The map is keyed by device id; the profile needs exactly one sequence whose first action
		// id matches, and a disable date later than now in seconds, hence the division of the
		// millis by 1000.
		app.check("the appliance holds the profile, its sequence and its disable date", () -> profiles
				.loadAndGetProfileMap().get("dev-100").stream().anyMatch(profile -> profile.getLabel().equals("Weekend")
						&& profile.getScheduleSize() == 1 && profile.getSchedule(0).getLabel().equals("Night calls")
						&& profile.getSchedule(0).getActionIdList().get(0).getStringValue().equals("nbAlertAct_2")
						&& profile.getDisableUntil() > System.currentTimeMillis() / 1000));
		// Confirmed in the Remove Profile dialog, then the wizard is left with Cancel; this check
		// reads nothing back.
		app.check("the alert profiles wizard removes a profile", () -> drive(PROFILES, Map.of(),
				() -> select(wizard, "dev-100") && press(wizard, NEXT),
				() -> select(wizard, "Weekend") && press(wizard, "Remove"),
				() -> press("Remove Profile", "OK"),
				() -> press(wizard, "Cancel")));
	}

	/**
	 * From the menu: a range threshold added on a Rack A pod's sensor through the basic, advanced (with the
	 * weekly schedule and a camera) and e-mail tabs, then edited.
	 */
	private void thresholds() throws Exception {
		// Title of the list dialog the numeric parameters open; new and edited thresholds use the
		// editor titled RANGE.
		String existing = "Numeric Sensor Thresholds";
		// Tick dev-102, wait until the list dialog is the active shell, tick the sensor once its
		// row shows 0.0 s, fill name, minimum and maximum by widget name, disable one cell of the
		// weekly schedule, tick the camera, add an address, save, then reopen the threshold and
		// set its maximum to 40.
		app.check("the thresholds dialogs show a sensor's current reading, add a threshold with its schedule, camera and "
				+ "address, and edit it", () -> drive(THRESHOLDS, numeric,
						() -> check("Select Devices", "dev-102") && press("Select Devices", "OK"),
						() -> shell(existing) == display.getActiveShell() && choose(existing, RANGE) && press(existing, "Add..."),
						() -> shows("Select Sensors", "dev-102-DOOR_TIME", "0.0 s") && check("Select Sensors", "dev-102-DOOR_TIME")
								&& press("Select Sensors", "OK"),
						() -> named(RANGE, "thresholdname", NAME) && named(RANGE, "rangemintext", "10")
								&& named(RANGE, "rangemaxtext", "35") && tab(RANGE, "Advanced") && press(RANGE, "Schedule..."),
						() -> click("Threshold Schedule", 1, 4) && press("Threshold Schedule", "Disable")
								&& press("Threshold Schedule", "OK"),
						() -> press(RANGE, "Rack A Camera") && tab(RANGE, "E-mail") && press(RANGE, "Add..."),
						() -> type("Add E-mail Address", 0, "ops@example.com") && press("Add E-mail Address", "OK"),
						() -> press(RANGE, "OK"),
						() -> check(existing, NAME) && press(existing, "Edit..."),
						() -> named(RANGE, "rangemaxtext", "40") && tab(RANGE, "Advanced") && press(RANGE, "Schedule..."),
						() -> press("Threshold Schedule", "OK"),
						() -> press(RANGE, "OK"),
						() -> press(existing, "OK")));
		IAlertThresholdsService thresholds = workbench.getService(IAlertThresholdsService.class);
		// get() on an empty stream throws NoSuchElementException, so a missing policy class ends
		// the job here, outside any check.
		NbPolicyClass range = policyClass(thresholds.getNumericPolicyClasses(), "nbPlcyCls_nbRangeThresh");
		// Settings come back in stored form: the typed 10 and 40 read as "10.0" and "40.0", and
		// the ticked camera as its id.
		app.check("the appliance holds the threshold with its settings", () -> thresholds
				.getMonitoredSensors(rackA, "dev-102-DOOR_TIME", range).values().stream().flatMap(List::stream)
				.anyMatch(block -> block.getLabel().equals(NAME) && value(block, "max").equals("40.0")
						&& value(block, "min").equals("10.0") && value(block, "notify").equals("ops@example.com")
						&& value(block, "cameras").equals("camera-dev-102")));
		// Reads the same threshold again and compares its sched setting, as one string, with what
		// the editor should write after the single cell click.
		app.check("the weekly schedule editor gives back seven day tokens: a set bit for the disabled quarter hour, "
				+ "\"0\" for a fully active day", () -> thresholds.getMonitoredSensors(rackA, "dev-102-DOOR_TIME", range).values()
						.stream().flatMap(List::stream).anyMatch(block -> block.getLabel().equals(NAME)
								&& value(block, "sched").equals("010000000000000000000000 0 0 0 0 0 0")));

		String temperatures = "Temperature Sensor Thresholds";
		String maximum = "Maximum Value";
		// The maximum-value class, which holds uses to find the saved threshold.
		NbPolicyClass max = policyClass(thresholds.getNumericPolicyClasses(), "nbPlcyCls_nbMaxThresh");
		// A name of one space must bring Threshold Name Missing and "30,5" Invalid data, each
		// closed with OK before the field is corrected; the value goes into the editor's second
		// visible text field, and the list must show the existing 27.0 °C threshold before Add...
		// and the new one at 30.0 °C after.
		app.check("the temperature thresholds list the seed's threshold, refuse a blank name and a comma for the "
				+ "decimal point, and save a maximum typed with a plus sign", () -> drive(
				THRESHOLDS, sensorType("/nbSensor/nbNumSensor/nbTempSensor", "/nbNumSensor", "Temperature Sensor"),
				() -> check("Select Devices", "dev-101") && press("Select Devices", "OK"),
				() -> shell(temperatures) == display.getActiveShell() && choose(temperatures, maximum)
						&& shows(temperatures, "Too warm", "27.0 °C") && press(temperatures, "Add..."),
				() -> check("Select Sensors", "dev-101-TEMP") && press("Select Sensors", "OK"),
				() -> named(maximum, "thresholdname", " ") && type(maximum, 1, "30") && press(maximum, "OK"),
				() -> press("Threshold Name Missing", "OK"),
				() -> named(maximum, "thresholdname", "Pod 1 over 30") && type(maximum, 1, "30,5") && press(maximum, "OK"),
				() -> press("Invalid data", "OK"),
				() -> type(maximum, 1, "+30") && press(maximum, "OK"),
				() -> shows(temperatures, "Pod 1 over 30", "30.0 °C") && press(temperatures, "OK"))
				&& holds(thresholds, "dev-101-TEMP", max, "Pod 1 over 30", "max", "30.0"));

		String doors = "Door Sensor Thresholds";
		String state = "Alert State";
		// State-sensor classes come from their own list, not from the numeric one.
		NbPolicyClass stateMatch = policyClass(thresholds.getStatePolicyClasses(), "nbPlcyCls_nbStateMatchThresh");
		// The chosen state is listed by its text, Open, but checked on the appliance as the error
		// setting "1".
		app.check("a door sensor's alert state threshold is saved with the state chosen and listed with its text", () -> drive(
				THRESHOLDS, sensorType("/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor", "/nbStateSensor", "Door Sensor"),
				() -> check("Select Devices", "dev-101") && press("Select Devices", "OK"),
				() -> shell(doors) == display.getActiveShell() && choose(doors, state) && press(doors, "Add..."),
				() -> check("Select Sensors", "dev-101-DOOR") && press("Select Sensors", "OK"),
				() -> named(state, "thresholdname", "Rack A door opened") && choose(state, "Open") && press(state, "OK"),
				() -> shows(doors, "Rack A door opened", "Open") && press(doors, "OK"))
				&& holds(thresholds, "dev-101-DOOR", stateMatch, "Rack A door opened", "error", "1"));
	}

	/**
	 * From the all-devices view's context menu on Rack A Pod 2: the threshold removed.
	 */
	private void deviceThresholds() throws Exception {
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		// Shown and activated so that the view's selection is the active one when the DEVICE
		// command runs.
		IViewPart view = page.showView(AllDevicesView.ID);
		page.activate(view);
		// Selecting dev-102 points the DEVICE command at the sensor whose threshold the menu job
		// added.
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(
				workbench.getService(IDeviceService.class).getDevice("dev-102")));
		String existing = "Numeric Sensor Thresholds";
		// The second step proves the removal on screen: it waits until no row matches NAME before
		// pressing OK.
		app.check("the device context menu's thresholds dialog removes the threshold", () -> drive(DEVICE, numeric,
				() -> choose(existing, RANGE) && check(existing, NAME) && press(existing, "Remove"),
				() -> item(existing, NAME) == null && press(existing, "OK")));
	}

	/**
	 * @return whether the row that shows or holds the first text (see {@link #item}) shows the other in a column
	 */
	private boolean shows(String title, String row, String text) {
		// Only tree rows are compared column by column; a table row, or no matching row, returns
		// false.
		Item item = item(title, row);
		for (int column = 0; item instanceof TreeItem && column < ((TreeItem) item).getParent().getColumnCount(); column++) {
			if (((TreeItem) item).getText(column).equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the parameters of the thresholds commands for a type of sensor
	 */
	private static Map<String, String> sensorType(String thresholdType, String dataType, String displayName) {
		return Map.of("com.obmenix.isxc.alert.ui.commands.threshold_type", thresholdType, "com.obmenix.isxc.alert.ui.commands.data_type",
				dataType, "com.obmenix.isxc.alert.ui.commands.display_name", displayName);
	}

	/**
	 * Returns the class with that id; throws NoSuchElementException when none matches.
	 */
	private static NbPolicyClass policyClass(List<NbPolicyClass> classes, String id) {
		return classes.stream().filter(each -> each.getId().equals(id)).findFirst().get();
	}

	/**
	 * @return whether Rack A's appliance holds a threshold of the class with the label on the sensor, with the setting
	 */
	private boolean holds(IAlertThresholdsService thresholds, String sensor, NbPolicyClass policyClass, String label,
			String parameter, String setting) {
		// The map's block lists are flattened, and any block with both the label and that
		// setting's string value counts.
		return thresholds.getMonitoredSensors(rackA, sensor, policyClass).values().stream().flatMap(List::stream)
				.anyMatch(block -> block.getLabel().equals(label) && value(block, parameter).equals(setting));
	}

	private static String value(NbPolicyBlock block, String parameter) {
		// A missing parameter reads as an empty string, which matches none of the expected
		// settings here, so a check fails instead of throwing.
		return block.getParameter(parameter) == null ? "" : block.getParameter(parameter).getSetting().getStringValue();
	}

	/**
	 * Executes the command with the parameters and runs the steps while its dialogs are open.
	 * 
	 * @return whether every step was taken
	 */
	private boolean drive(String commandId, Map<String, String> parameters, BooleanSupplier... script) throws Exception {
		// Steps run strictly in order: the head is taken off and run, and put back at the front
		// when it returns false, to be retried on the next tick 200 ms later.
		Deque<BooleanSupplier> steps = new ArrayDeque<BooleanSupplier>(List.of(script));
		// One minute for the whole script, counted from before the command executes.
		long deadline = System.currentTimeMillis() + 60000;
		// A one-element array lets the lambda schedule itself again, since a lambda cannot refer
		// to its own variable.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			// An empty queue ends the polling by not rescheduling.
			if (steps.isEmpty()) {
				return;
			}
			// On timeout the visible dialogs are printed and closed so the command can return and
			// drive report the steps left.
			if (System.currentTimeMillis() > deadline) {
				System.out.println("SELFTEST: " + steps.size() + " of " + script.length + " steps left");
				List<Shell> open = new ArrayList<Shell>();
				for (Shell shell : display.getShells()) {
					if (shell != workbench.getActiveWorkbenchWindow().getShell() && shell.isVisible()) {
						dump(shell, "");
						// Inserting at the front reverses the order getShells gave, so the shells
						// close in the opposite order.
						open.add(0, shell);
					}
				}
				open.forEach(Shell::close);
				return;
			}
			// Rescheduled before the step runs: a step that opens a modal dialog does not return
			// until that dialog closes, and the queued timer is then dispatched by the dialog's
			// nested event loop, so the next step can answer it.
			display.timerExec(200, poll[0]);
			BooleanSupplier step = steps.poll();
			if (!step.getAsBoolean()) {
				steps.addFirst(step);
			}
		};
		// Queued before executeCommand, which need not return while the command's dialogs are
		// open.
		display.timerExec(200, poll[0]);
		ICommandService commands = workbench.getService(ICommandService.class);
		workbench.getActiveWorkbenchWindow().getService(IHandlerService.class).executeCommand(
				ParameterizedCommand.generateCommand(commands.getCommand(commandId), parameters), null);
		// Steps may still be pending after the command returns, so drive waits for the queue to
		// empty, with a limit of 5, before reporting.
		SelfTestApp.waitFor(steps::isEmpty, 5);
		return steps.isEmpty();
	}

	/**
	 * @return the visible shell with the title, else one whose title starts with it
	 */
	private Shell shell(String title) {
		// An exact title wins at once; otherwise the last visible shell whose title starts with
		// the text, e.g. shell("Alert Actions") gives the Alert Actions Saved dialog when the
		// wizard is not visible; null when neither exists.
		Shell found = null;
		for (Shell shell : display.getShells()) {
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
			found = shell.isVisible() && shell.getText().startsWith(title) ? shell : found;
		}
		return found;
	}

	private <T extends Control> List<T> visible(String title, Class<T> type) {
		Shell shell = shell(title);
		// No shell gives an empty list, so the action fails and its step is retried on a later
		// tick.
		return shell == null ? List.of() : controls(shell, type, true, new ArrayList<T>());
	}

	private static <T extends Control> List<T> controls(Composite parent, Class<T> type, boolean visible, List<T> found) {
		for (Control child : parent.getChildren()) {
			// With visible set, hidden controls and everything inside hidden composites, such as
			// unselected tab pages, are skipped; results come in depth-first order.
			if (type.isInstance(child) && (child.isVisible() || !visible)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite && (child.isVisible() || !visible)) {
				controls((Composite) child, type, visible, found);
			}
		}
		return found;
	}

	/**
	 * Presses the enabled, visible button with the text (a radio or check button gets selected, and a
	 * radio button's siblings deselected).
	 */
	private boolean press(String title, String text) {
		for (Button button : visible(title, Button.class)) {
			// The first enabled match in depth-first order is pressed; with ampersands removed,
			// "&Next >" matches "Next >".
			if (button.isEnabled() && button.getText().replace("&", "").equals(text)) {
				// SWT's setSelection on a radio button leaves the group's other radio buttons set,
				// so all radio siblings are cleared first.
				for (Control sibling : (button.getStyle() & SWT.RADIO) != 0 ? button.getParent().getChildren() : new Control[0]) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(false);
					}
				}
				if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
					button.setSelection(true);
				}
				// Listeners are called directly; no click reaches the platform.
				button.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		return false;
	}

	private boolean type(String title, int index, String text) {
		List<Text> texts = visible(title, Text.class);
		// index counts visible text fields in depth-first order; false when there are not that
		// many.
		if (texts.size() > index) {
			texts.get(index).setText(text);
		}
		return texts.size() > index;
	}

	/**
	 * Types into the text field with that widget name.
	 */
	private boolean named(String title, String name, String text) {
		Shell shell = shell(title);
		// Hidden controls are searched too, so a field on an unselected tab can be filled; fields
		// are found by their "name" data.
		for (Text field : shell == null ? List.<Text> of() : controls(shell, Text.class, false, new ArrayList<Text>())) {
			if (name.equals(field.getData("name"))) {
				field.setText(text);
				return true;
			}
		}
		return false;
	}

	private boolean choose(String title, String text) {
		for (Combo combo : visible(title, Combo.class)) {
			// indexOf needs the exact item text; select sends no event itself, hence the Selection
			// notification.
			int index = combo.indexOf(text);
			if (index >= 0) {
				combo.select(index);
				combo.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		return false;
	}

	private boolean tab(String title, String text) {
		for (TabFolder folder : visible(title, TabFolder.class)) {
			for (TabItem item : folder.getItems()) {
				if (item.getText().equals(text)) {
					// setSelection changes the tab without an event; the event sent afterwards
					// carries the item in event.item.
					folder.setSelection(item);
					Event event = new Event();
					event.item = item;
					folder.notifyListeners(SWT.Selection, event);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clicks the table cell in the column and row.
	 */
	private boolean click(String title, int column, int row) {
		List<Table> tables = visible(title, Table.class);
		if (tables.isEmpty()) {
			return false;
		}
		// Only the first visible table is used, and getItem throws for a row out of range; the
		// events aim at the cell's centre, e.g. column 1 of row 4 in the schedule editor.
		Rectangle cell = tables.get(0).getItem(row).getBounds(column);
		// Down then up, with the left button, sent straight to the table's listeners.
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.button = 1;
			event.x = cell.x + cell.width / 2;
			event.y = cell.y + cell.height / 2;
			tables.get(0).notifyListeners(type, event);
		}
		return true;
	}

	/**
	 * Sets the first date field a year ahead.
	 */
	private boolean nextYear(String title) {
		List<DateTime> dates = visible(title, DateTime.class);
		if (!dates.isEmpty()) {
			// Adds one to the year only; no event is sent for the change.
			dates.get(0).setYear(dates.get(0).getYear() + 1);
		}
		return !dates.isEmpty();
	}

	/**
	 * Selects the row that shows the text or holds it (see {@link #item}).
	 */
	private boolean select(String title, String row) {
		Item item = item(title, row);
		if (item instanceof TableItem) {
			((TableItem) item).getParent().setSelection((TableItem) item);
		} else if (item instanceof TreeItem) {
			((TreeItem) item).getParent().setSelection((TreeItem) item);
		}
		// setSelection does not notify listeners, so the Selection event naming the item is sent
		// here.
		if (item != null) {
			Event event = new Event();
			event.item = item;
			((Control) parent(item)).notifyListeners(SWT.Selection, event);
		}
		return item != null;
	}

	/**
	 * Ticks the row and sends the Selection event with detail CHECK that SWT uses for a check box
	 * toggle, then also selects the row; false when the row is missing.
	 */
	private boolean check(String title, String row) {
		Item item = item(title, row);
		if (item instanceof TableItem) {
			((TableItem) item).setChecked(true);
		} else if (item instanceof TreeItem) {
			((TreeItem) item).setChecked(true);
		}
		if (item != null) {
			Event event = new Event();
			event.item = item;
			event.detail = SWT.CHECK;
			((Control) parent(item)).notifyListeners(SWT.Selection, event);
		}
		return item != null && select(title, row);
	}

	private static Object parent(Item item) {
		// Items come from item, so each is a TableItem or a TreeItem.
		return item instanceof TableItem ? ((TableItem) item).getParent() : ((TreeItem) item).getParent();
	}

	/**
	 * @return the row of a visible table or tree that shows the text in a column, or holds a device,
	 *         a sensor or a setting with that id or label
	 */
	private Item item(String title, String row) {
		// Rows of all visible tables come before those of visible trees, and the first match wins;
		// only top-level tree rows are searched.
		List<Item> items = new ArrayList<Item>();
		for (Table table : visible(title, Table.class)) {
			items.addAll(List.of(table.getItems()));
		}
		for (Tree tree : visible(title, Tree.class)) {
			items.addAll(List.of(tree.getItems()));
		}
		for (Item item : items) {
			// Row data held in a Pair is matched by its second element.
			Object data = item.getData() instanceof Pair ? ((Pair<?, ?>) item.getData()).second : item.getData();
			// A row matches by its first column's text, a device id, a sensor guid, or a
			// variable's label or id.
			if (row.equals(item.getText()) || data instanceof Device && row.equals(((Device) data).getId())
					|| data instanceof NbSensor && row.equals(((NbSensor) data).getGuid())
					|| data instanceof Variable && (row.equals(((Variable) data).getLabel()) || row.equals(((Variable) data).getId()))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Prints a control tree for a timed-out script: class and text, "(hidden)" for invisible
	 * controls, table and tree rows with their data, combo items, and children of visible
	 * composites indented one level deeper.
	 */
	private static void dump(Control control, String indent) {
		String text = control instanceof Button ? ((Button) control).getText()
				: control instanceof Shell ? ((Shell) control).getText() : control instanceof Text ? ((Text) control).getText() : "";
		System.out.println("SELFTEST: " + indent + control.getClass().getSimpleName() + " " + text
				+ (control.isVisible() ? "" : " (hidden)"));
		for (Item item : control instanceof Table ? ((Table) control).getItems()
				: control instanceof Tree ? ((Tree) control).getItems() : new Item[0]) {
			System.out.println("SELFTEST: " + indent + "  row " + item.getText() + " " + item.getData());
		}
		if (control instanceof Combo) {
			System.out.println("SELFTEST: " + indent + "  items " + List.of(((Combo) control).getItems()));
		}
		if (control instanceof Composite && control.isVisible()) {
			for (Control child : ((Composite) control).getChildren()) {
				dump(child, indent + "  ");
			}
		}
	}
}
