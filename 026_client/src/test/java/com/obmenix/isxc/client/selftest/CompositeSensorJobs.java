/*
 * Exercises the custom property service, then the composite sensors view and its commands, in one
 * fixed order: property round trips, the listing, create, edit, delete, Select Device,
 * double-click and the property testers. Later steps depend on earlier ones. The edit renames the
 * average the first wizard made, the delete removes the total the second made, and the tester
 * check uses the renamed sensor. Dialogs are handled by UI-thread polls that are armed before the
 * command or menu item that opens them. The view's table is held in a field and driven by row
 * label.
 */
package com.obmenix.isxc.client.selftest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.InputSource;

import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.obmenix.isxc.compositesensors.ui.CompositeSensorsView;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.views.AllDevicesView;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * The custom properties model and the composite sensors view with its commands, run by the operator,
 * who may configure the devices of Rack A only.
 */
final class CompositeSensorJobs {

	/**
	 * Prefix for the command ids run through SelfTestApp.execute; the suffix names the command.
	 */
	private static final String		COMMANDS		= "com.obmenix.isxc.compositesensors.ui.commands.";
	/**
	 * Namespace of the property testers; test joins it to the property name.
	 */
	private static final String		TESTERS			= "com.obmenix.isxc.compositesensors.ui.";
	/** Where the jobs move Rack A's camera pod on its map, before a composite sensor joins Rack A. */
	private static final Point		POD_POSITION	= new Point(520, 60);

	private final SelfTestApp		app;
	/**
	 * Resolved when the object is built, so an active workbench window must exist at that moment.
	 */
	private final IWorkbenchPage	page			= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private final ICompositeSensorService	composites	= PlatformUI.getWorkbench().getService(ICompositeSensorService.class);
	/**
	 * Set in run once the view is open. row, select and doubleClick read it and fail if they are
	 * called before that.
	 */
	private Table					table;

	CompositeSensorJobs(SelfTestApp app) {
		this.app = app;
	}

	void run() throws Exception {
		customProperties();
		IViewPart view = page.showView(CompositeSensorsView.ID);
		// The view's selection provider is a TableViewer. Its table has one row per composite:
		// column 0 is the label, 1 the last value and 4 the group.
		table = ((TableViewer) view.getSite().getSelectionProvider()).getTable();
		app.check("the view lists the server's composite sensors with their last value and group", () -> SelfTestApp
				.waitFor(() -> row("Rack B Average Humidity") != null && row("Rack A Average Temperature") != null
						&& row("Rack A Average Temperature").getText(1).endsWith("°C")
						&& row("Rack A Average Temperature").getText(4).equals("Rack A"), 10));

		// average, from the view's tool bar
		ActionContributionItem create = null;
		// The create action is the tool bar item with a drop-down menu; if there are several, the
		// last one wins.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager()
				.getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction().getStyle() == IAction.AS_DROP_DOWN_MENU) {
				create = (ActionContributionItem) item;
			}
		}
		// The drop-down menu is built with the table as its parent, then choose shows it and walks
		// it.
		Menu toolbarMenu = create.getAction().getMenuCreator().getMenu(table);
		IMapService maps = PlatformUI.getWorkbench().getService(IMapService.class);
		// The pod dev-102 is moved on Rack A's map and saved first, so the later check can tell
		// whether adding a composite to Rack A kept the pod in place.
		ICustomMapObservable rackAMap = maps.getEditableCustomMap("group-rack-a");
		rackAMap.moveObjectInMap("dev-102", POD_POSITION);
		maps.saveMap(rackAMap);
		// The wizard handler is armed before choose opens the wizard. true makes this first run
		// also try the refused inputs.
		createThroughWizard("Create Average Temperature Sensor", "Rack A Mean Temperature", true);
		choose(toolbarMenu, "Average", "Temperature");
		app.check("an average created through the wizard is on the server and in the view", () -> SelfTestApp
				.waitFor(() -> row("Rack A Mean Temperature") != null, 10)
				&& composite("Rack A Mean Temperature").getCompositeSensorType() == CompositeSensorType.AVERAGE);
		app.check("a pod moved and saved on Rack A's map keeps its position when the composite joins Rack A",
				() -> POD_POSITION.equals(maps.getReadOnlyCustomMap("group-rack-a").getLocation("dev-102")));

		// total, from the main menu
		createThroughWizard("Create Total Temperature Sensor", "Rack A Temperature Total", false);
		// The same wizard flow, reached from the main menu bar through Composite Sensors, Total,
		// Temperature.
		choose(page.getWorkbenchWindow().getShell().getMenuBar(), "Composite Sensors", "Total", "Temperature");
		// A total is stored with type SUM, while the average above is stored as AVERAGE.
		app.check("a total created through the wizard is on the server and in the view", () -> SelfTestApp
				.waitFor(() -> row("Rack A Temperature Total") != null, 10)
				&& composite("Rack A Temperature Total").getCompositeSensorType() == CompositeSensorType.SUM);

		select("Rack A Mean Temperature");
		// The edit dialog renames the average, selects the first sensor in its tree, removes it
		// and confirms.
		onShell("Edit Average Temperature Sensor", shell -> {
			text(shell).setText("Rack A Inlet Temperature");
			Tree sensors = (Tree) find(shell, Tree.class);
			sensors.getItem(0).getText();
			sensors.setSelection(sensors.getItem(0));
			// setSelection sends no event, so a Selection naming the item follows, as a click
			// would send.
			click(sensors, SWT.Selection, sensors.getItem(0), 0);
			click(SelfTestApp.findButton(shell, "Remove Sensors"), SWT.Selection, null, 0);
			click(SelfTestApp.findButton(shell, "OK"), SWT.Selection, null, 0);
		});
		SelfTestApp.execute(COMMANDS + "edit");
		app.check("an edit renames the composite in the view", () -> SelfTestApp.waitFor(
				() -> row("Rack A Inlet Temperature") != null && row("Rack A Mean Temperature") == null, 10));

		select("Rack A Temperature Total");
		// The confirmation is answered before the delete command runs, because that command is
		// what opens it.
		app.answer("Delete Composite Sensors", "OK", true);
		SelfTestApp.execute(COMMANDS + "delete");
		app.check("a delete, once confirmed, removes the composite from the view", () -> SelfTestApp
				.waitFor(() -> composite("Rack A Temperature Total") == null && row("Rack A Temperature Total") == null, 10));

		// dev-virtual must be this composite's parent device and group-rack-a its group; both
		// views' selections are read back.
		select("Rack A Average Temperature");
		SelfTestApp.execute(COMMANDS + "selectDevice");
		app.check("Select Device shows the parent device and its groups", () -> {
			Object device = ((IStructuredSelection) page.findView(AllDevicesView.ID).getSite().getSelectionProvider()
					.getSelection()).getFirstElement();
			Object group = ((IStructuredSelection) page.findView(DeviceGroupView.ID).getSite().getSelectionProvider()
					.getSelection()).getFirstElement();
			return device instanceof Device && ((Device) device).getId().equals("dev-virtual")
					&& group instanceof DeviceGroup && ((DeviceGroup) group).getId().equals("group-rack-a");
		});

		// Each watcher is armed before its double-click. Rack A's edit dialog must open within 10
		// seconds, while Rack B's must never open.
		AtomicBoolean rackB = opened("Edit Average Humidity Sensor");
		doubleClick("Rack B Average Humidity");
		AtomicBoolean rackA = opened("Edit Average Temperature Sensor");
		doubleClick("Rack A Average Temperature");
		app.check("a double-click edits only with the configure permission on the parent device",
				() -> SelfTestApp.waitFor(rackA::get, 10) && !rackB.get());

		// The renamed average and the original are both temperature sensors, so they share a type,
		// and adding the humidity average breaks that. A composite alone is not a non-composite
		// device, but adding the appliance dev-100 makes the selection hold one.
		app.check("the property testers tell one sensor type from several, and a composite's pod from a device", () -> {
			CompositeSensorConfiguration temperature = composite("Rack A Average Temperature");
			Device appliance = PlatformUI.getWorkbench().getService(IDeviceService.class).getDevice("dev-100");
			return test("areAllVirtualSensorsSameType", List.of(temperature, composite("Rack A Inlet Temperature")))
					&& !test("areAllVirtualSensorsSameType", List.of(temperature, composite("Rack B Average Humidity")))
					&& !test("isNonCompositeSensorDeviceSelected", List.of(temperature))
					&& test("isNonCompositeSensorDeviceSelected", List.of(temperature, appliance));
		});
	}

	/**
	 * Keys and values from the server, and each change made through the service back from it as an
	 * event.
	 */
	private void customProperties() throws Exception {
		// The service must already hold the server's keys: at least two, with dev-100's value for
		// key 1 set to Facilities.
		ICustomPropertyService service = PlatformUI.getWorkbench().getService(ICustomPropertyService.class);
		app.check("the custom properties of the server are loaded", () -> service.getCustomPropertyKeys().size() >= 2
				&& service.getCustomProperty("dev-100", "1").getValue().equals("Facilities")
				&& service.getServerMacAddress().equals("02:00:00:00:00:01"));
		// The key's id is known only after the service returns it. The check waits until the
		// service's own lookup finds it, which shows the creation came back as an event.
		CustomPropertyKey key = service.addCustomPropertyKey("Rack Unit");
		app.check("a key created reaches the service as an event", () -> SelfTestApp.waitFor(
				() -> service.getCustomPropertyKey(String.valueOf(key.getId())) != null, 10));
		key.setPropertyName("Rack Position");
		service.updateCustomPropertyKey(key);
		// One value, U12, is set for two devices; only dev-102's is removed later.
		service.addCustomProperty(key, new ArrayList<String>(List.of("dev-101", "dev-102")), "U12");
		app.check("a key renamed and values created reach the service as events", () -> SelfTestApp.waitFor(
				() -> service.getCustomPropertyKey(String.valueOf(key.getId())).getPropertyName().equals("Rack Position")
						&& service.getCustomProperty("dev-102", String.valueOf(key.getId())) != null, 10));
		// dev-100's value for key 2 is updated in place, then dev-102's value and the key itself
		// are removed. All three changes are awaited together.
		service.updateCustomProperty(new CustomProperty("dev-100", 2, "AT-1002"));
		service.removeCustomProperties(new ArrayList<CustomProperty>(List.of(service.getCustomProperty("dev-102", String.valueOf(key.getId())))));
		service.removeCustomPropertyKey(key);
		app.check("values updated and deleted, and a key deleted, reach the service as events", () -> SelfTestApp.waitFor(
				() -> "AT-1002".equals(value(service, "dev-100", 2))
						&& value(service, "dev-102", key.getId()) == null
						&& service.getCustomPropertyKey(String.valueOf(key.getId())) == null, 10));
	}

	/**
	 * Returns null when the device has no value for that key, so a deleted value reads as null
	 * instead of throwing.
	 */
	private static String value(ICustomPropertyService service, String varId, int keyId) {
		CustomProperty property = service.getCustomProperty(varId, String.valueOf(keyId));
		return property == null ? null : property.getValue();
	}

	/**
	 * Runs the create wizard, once it opens, through its pages: the groups (Rack A), the devices
	 * (the appliance and its first pod), their temperature sensors, the name, the destination group
	 * (Rack A, proposed). The first run also tries what is refused: the group the user may not
	 * configure, a sensor in other units, an empty and a used name.
	 */
	private void createThroughWizard(String title, String name, boolean refusals) {
		onShell(title, shell -> {
			// The wizard's shell holds the WizardDialog as its data, and that is used to read the
			// current page.
			WizardDialog dialog = (WizardDialog) shell.getData();
			if (refusals) {
				// The group tree's labels must be exactly All Devices and Rack A, in that order.
				app.check("the wizard offers only the groups the user may configure", () -> SelfTestApp
						.labels(((Tree) find(shell, Tree.class)).getItems()).equals(List.of("All Devices", "Rack A")));
			}
			// Each page shows one tree, and find returns only the visible one, so each call sees
			// the page just shown.
			checkItems(shell, DeviceGroup.class, Set.of("group-rack-a"), true);
			next(shell);
			checkItems(shell, Device.class, Set.of("dev-100", "dev-101", "dev-102"), true);
			next(shell);
			checkItems(shell, Sensor.class, Set.of("dev-100-TEMP", "dev-101-TEMP", "dev-102-TEMP"), true);
			if (refusals) {
				// The Different Units message is answered before Next, and the wizard must then
				// still be on the sensors page.
				app.answer("Different Units", "OK", true);
				next(shell);
				app.check("sensors in other units are refused", () -> dialog.getCurrentPage().getName().equals("choosesensorspage"));
			}
			// Unchecking dev-102-TEMP leaves the two sensors the composite is built from; this
			// happens on both runs.
			checkItems(shell, Sensor.class, Set.of("dev-102-TEMP"), false);
			next(shell);
			Text nameText = text(shell);
			if (refusals) {
				app.check("an empty name and a name already used are refused", () -> {
					// Each name is set and the page is read at once: a used name and a blank one
					// must each show an error and disable Next. The real name is set afterwards.
					nameText.setText("Rack A Average Temperature");
					boolean used = dialog.getCurrentPage().getErrorMessage() != null
							&& !SelfTestApp.findButton(shell, "Next >").isEnabled();
					nameText.setText(" ");
					return used && dialog.getCurrentPage().getErrorMessage() != null
							&& !SelfTestApp.findButton(shell, "Next >").isEnabled();
				});
			}
			nameText.setText(name);
			next(shell);
			click(SelfTestApp.findButton(shell, "Finish"), SWT.Selection, null, 0);
		});
	}

	/**
	 * Checks or unchecks, on the page shown, the tree items whose data is of the type and has one of
	 * the ids.
	 */
	private void checkItems(Shell shell, Class<?> type, Set<String> ids, boolean checked) {
		Tree tree = (Tree) find(shell, Tree.class);
		for (TreeItem item : all(tree.getItems())) {
			Object data = item.getData();
			// Only groups, devices and sensors give an id; any other data gives null, which no id
			// set contains.
			String id = data instanceof DeviceGroup ? ((DeviceGroup) data).getId()
					: data instanceof Device ? ((Device) data).getId() : data instanceof Sensor ? ((Sensor) data).getId() : null;
			if (type.isInstance(data) && ids.contains(id)) {
				item.setChecked(checked);
				// setChecked fires nothing, so a Selection with detail CHECK follows, as SWT sends
				// when a box is ticked.
				click(tree, SWT.Selection, item, SWT.CHECK);
			}
		}
	}

	/**
	 * Flattens the tree depth first, with each item before its children.
	 */
	private static List<TreeItem> all(TreeItem[] items) {
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : items) {
			item.getText();
			all.add(item);
			all.addAll(all(item.getItems()));
		}
		return all;
	}

	private static void next(Shell shell) {
		click(SelfTestApp.findButton(shell, "Next >"), SWT.Selection, null, 0);
	}

	private static Text text(Shell shell) {
		return (Text) find(shell, Text.class);
	}

	/**
	 * @return the first visible control of the type, other than a search field
	 */
	private static Control find(Composite parent, Class<?> type) {
		for (Control child : parent.getChildren()) {
			// A hidden control is skipped together with all its children, so controls on wizard
			// pages that are not shown are never found.
			if (!child.isVisible()) {
				continue;
			}
			// Text fields styled SWT.SEARCH are passed over, so text returns the entry field and
			// not a filter box.
			if (type.isInstance(child) && (child.getStyle() & SWT.SEARCH) == 0) {
				return child;
			}
			Control found = child instanceof Composite ? find((Composite) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Shows the menu and its sub-menus along the path of labels, then selects the last.
	 */
	private static void choose(Menu menu, String... path) {
		for (String label : path) {
			// Sent before the items are read, so a menu that fills itself when shown has its
			// items.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem chosen = null;
			for (MenuItem item : menu.getItems()) {
				// Mnemonic ampersands are stripped before comparing. If several items match, the
				// last is used; if a label matches none, chosen stays null.
				if (item.getText().replace("&", "").equals(label)) {
					chosen = item;
				}
			}
			// A leaf ends the walk with a Selection, and any labels after it are ignored.
			if (chosen.getMenu() == null) {
				click(chosen, SWT.Selection, null, 0);
				return;
			}
			menu = chosen.getMenu();
		}
	}

	/**
	 * Runs the steps on the dialog with that title once it opens.
	 */
	private void onShell(String title, Consumer<Shell> steps) {
		// The steps run inside a check named after the dialog, which reports true once they have
		// all returned.
		whenOpen(title, shell -> app.check("dialog \"" + title + "\" answered", () -> {
			steps.accept(shell);
			return true;
		}));
	}

	/**
	 * @return set when a dialog with that title opens within 10 seconds, which is then cancelled
	 */
	private static AtomicBoolean opened(String title) {
		AtomicBoolean opened = new AtomicBoolean();
		whenOpen(title, shell -> {
			opened.set(true);
			// Cancelling closes the dialog without changes, so the jobs can go on.
			click(SelfTestApp.findButton(shell, "Cancel"), SWT.Selection, null, 0);
		});
		return opened;
	}

	private static void whenOpen(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		// Polling stops after 10 seconds; a dialog that opens later is left alone and the action
		// never runs.
		long deadline = System.currentTimeMillis() + 10000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// The action runs once, on the first visible shell with exactly that title.
				if (shell.isVisible() && title.equals(shell.getText())) {
					action.accept(shell);
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
	}

	private TableItem row(String label) {
		for (TableItem item : table.getItems()) {
			// Matches column 0 exactly; null when no row has that label.
			if (item.getText(0).equals(label)) {
				return item;
			}
		}
		return null;
	}

	private void select(String label) {
		TableItem row = row(label);
		table.setSelection(row);
		click(table, SWT.Selection, row, 0);
	}

	private void doubleClick(String label) {
		select(label);
		// A DefaultSelection event is what SWT sends for a double-click on a table row.
		click(table, SWT.DefaultSelection, row(label), 0);
	}

	private CompositeSensorConfiguration composite(String label) {
		// Read from the service, not the view, so it reflects what the server holds; null when no
		// composite has that label.
		for (CompositeSensorConfiguration configuration : composites.getCompositeSensors()) {
			if (configuration.getLabel().equals(label)) {
				return configuration;
			}
		}
		return null;
	}

	private static void click(Widget widget, int type, Widget item, int detail) {
		Event event = new Event();
		event.item = item;
		event.detail = detail;
		widget.notifyListeners(type, event);
	}

	/**
	 * @return whether the composite sensors property holds for the selection
	 */
	private static boolean test(String property, List<?> selection) throws Exception {
		// Builds an enablement expression with a single test element whose property id is the
		// namespace plus the name.
		String xml = "<enablement><test property=\"" + TESTERS + property + "\"/></enablement>";
		// The selection list becomes the default variable the tester receives. Only a result of
		// exactly TRUE counts, so FALSE and NOT_LOADED both read as false.
		EvaluationContext context = new EvaluationContext(null, selection);
		return ExpressionConverter.getDefault().perform(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement()).evaluate(context) == EvaluationResult.TRUE;
	}
}
