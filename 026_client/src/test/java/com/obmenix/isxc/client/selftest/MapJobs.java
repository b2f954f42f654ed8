/*
 * Drives the map editor view through its commands on the UI thread, with checks in the order run()
 * makes them. For the operator user it only tries edit mode on two groups; otherwise it shows Rack
 * A, compares an editable copy of the map with the read-only one, runs viewing, editing and
 * settings, saves on leaving edit mode, and ends with the icon, device type and go-up commands.
 * The view and viewer set at the start of run() are shared by every helper, and showGroup moves
 * the map to a group by selecting it in the group view. Dialogs are answered by onShell watchers
 * armed before the command that opens them.
 */
package com.obmenix.isxc.client.selftest;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.parts.BaseEditPart;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The map view and its commands, run from the start: the administrator shows maps, edits Rack A's map
 * (move, undo, redo, save, arrange, remove and add back), zooms, selects, finds, changes the map, icon,
 * sensor and device type settings and goes up a level; the operator, who may configure Rack A only,
 * cannot edit Rack B's map. The test that launches it checks what the server then holds.
 */
final class MapJobs {

	private static final String		MAPS		= "com.obmenix.isxc.maps.";
	private static final String		COMMANDS	= MAPS + "ui.commands.";
	private static final String		EDIT_MODE	= MAPS + "ui.editMode";

	private final SelfTestApp		app;
	private final IWorkbenchPage	page		= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	/**
	 * Its getIsEditMode is what the checks read after each toggle.
	 */
	private final IEditModeManager	editMode	= PlatformUI.getWorkbench().getService(IEditModeManager.class);
	/**
	 * Set at the start of run(); every helper reads the map through these, so none may be called
	 * before it.
	 */
	private MapEditorView			view;
	private GraphicalViewer			viewer;

	MapJobs(SelfTestApp app) {
		this.app = app;
	}

	void run() throws Exception {
		view = (MapEditorView) page.showView(MapEditorView.ID);
		viewer = view.getGraphicalViewer();
		// The operator run ends after these checks.
		if ("operator".equals(app.argument("-username"))) {
			showGroup("group-rack-a");
			// EDIT_MODE toggles: the first call turns edit mode on, the second off again before
			// Rack B is shown.
			SelfTestApp.execute(EDIT_MODE);
			app.check("the operator may edit the map of Rack A", () -> editMode.getIsEditMode());
			SelfTestApp.execute(EDIT_MODE);
			showGroup("group-rack-b");
			// Without the permission the command is expected to be disabled and throw
			// NotEnabledException; if it runs, the check fails.
			app.check("without the permission on Rack B, edit mode stays off", () -> {
				try {
					SelfTestApp.execute(EDIT_MODE);
				} catch (NotEnabledException e) {
					return !editMode.getIsEditMode();
				}
				return false;
			});
			return;
		}
		app.check("at the start, with no group selected, the map shows the root group's subgroups", () -> SelfTestApp.waitFor(
				() -> viewer.getContents() != null && parts().containsAll(List.of("group-rack-a", "group-rack-b")), 10));
		showGroup("group-rack-a");
		app.check("a group's map shows its devices and the sensor placed on it", () -> parts().containsAll(
				List.of("dev-100", "dev-101", "dev-102", "dev-102;dev-102-HUMID")));
		// Moving dev-101 in the editable copy to (5, 5) must leave the read-only map at (200, 60),
		// so the copy cannot share positions with the original.
		IMapService maps = PlatformUI.getWorkbench().getService(IMapService.class);
		ICustomMapObservable original = maps.getReadOnlyCustomMap("group-rack-a");
		ICustomMapObservable copy = maps.getEditableCustomMap("group-rack-a");
		copy.moveObjectInMap("dev-101", new Point(5, 5));
		app.check("an editable copy holds the map's objects, positions, labels and sensors, apart from the map, "
				+ "which keeps its arranged objects", () -> copy
				.getChildrenIds().equals(original.getChildrenIds()) && copy.getLocation("dev-100").equals(new Point(40, 60))
				&& "dev-101-TEMP".equals(copy.getMap().getSensorId("dev-101"))
				&& "com.obmenix.isxc.device.ui.locationcolumn".equals(copy.getMap().getSpecificLabel("dev-101"))
				&& original.getLocation("dev-101").equals(new Point(200, 60)) && original.isObjectAutoArranged("dev-102"));
		// Order matters: viewing runs in view mode, editing turns edit mode on, and settings needs
		// it still on.
		viewing();
		editing();
		settings();

		// The Yes answer to Save Changes is arranged before EDIT_MODE turns edit mode off; an
		// empty undo stack afterwards shows that the save happened.
		app.answer("Save Changes", "Yes", true);
		SelfTestApp.execute(EDIT_MODE);
		app.check("leaving edit mode with Yes saves the map and shows it read-only", () -> SelfTestApp.waitFor(
				() -> !editMode.getIsEditMode() && !stack().canUndo(), 10));

		// Armed before the command that opens the dialog.
		onShell("Default Map Icon Settings", shell -> {
			click(button(shell, "Large icons"));
			click(button(shell, "OK"));
		});
		SelfTestApp.execute(MAPS + "ui.defaultMapIconSettings");

		// dev-100 is selected before the command so the dialog works on it, as the server check
		// below expects.
		select("dev-100");
		onShell("Device Type", shell -> {
			Combo combo = (Combo) find(shell, Combo.class);
			// UPS is found by its position in the items, and a selection event is fired by hand
			// since select() sends none.
			combo.select(List.of(combo.getItems()).indexOf("UPS"));
			combo.notifyListeners(SWT.Selection, new Event());
			click(button(shell, "OK"));
		});
		SelfTestApp.execute(COMMANDS + "changeDeviceType");
		IDeviceService devices = PlatformUI.getWorkbench().getService(IDeviceService.class);
		app.check("Change Device Type sets the device's image set on the server", () -> SelfTestApp.waitFor(
				() -> "ups".equals(devices.getDevice("dev-100").getImageSetId()), 10));

		// The contents' model must become group-root, after which paints() renders the figures.
		SelfTestApp.execute(COMMANDS + "goUpOneLevel");
		app.check("Go Up One Level shows the parent group's map, its figures painted without an exception", () -> SelfTestApp
				.waitFor(() -> ((DeviceGroup) viewer.getContents().getModel()).getId().equals("group-root"), 10) && paints());
	}

	/**
	 * Paints the map's figures as the canvas does, so that an exception in a figure reaches the check.
	 */
	private boolean paints() {
		FigureCanvas canvas = (FigureCanvas) viewer.getControl();
		// The figures are painted into an offscreen image the size of the canvas.
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		try {
			// Validation lays the figures out before they are painted, as a real repaint would.
			canvas.getLightweightSystem().getUpdateManager().performValidation();
			canvas.getLightweightSystem().getRootFigure().paint(new SWTGraphics(gc));
			return true;
		} finally {
			gc.dispose();
			image.dispose();
		}
	}

	/**
	 * Zoom, select all and deselect, and find a device, in view mode.
	 */
	private void viewing() throws Exception {
		// The view's zoom manager, whose level the zoom checks compare exactly.
		ZoomManager zoom = (ZoomManager) view.getAdapter(ZoomManager.class);
		SelfTestApp.execute(COMMANDS + "zoomIn");
		// Zoom In from 1.0 is expected to land exactly on 1.25, and Zoom Out on 1.0 again.
		app.check("Zoom In enlarges the map", () -> zoom.getZoom() == 1.25);
		SelfTestApp.execute(COMMANDS + "zoomOut");
		app.check("Zoom Out shrinks it back", () -> zoom.getZoom() == 1.0);

		SelfTestApp.execute(COMMANDS + "selectAll");
		// Every top-level part must be selected, and the view's own selection must not be empty.
		app.check("Select All selects every object on the map", () -> viewer.getSelectedEditParts().size() == parts().size()
				&& ((StructuredSelection) view.getSite().getSelectionProvider().getSelection()).getFirstElement() != null);
		SelfTestApp.execute(COMMANDS + "deselectAll");
		app.check("Deselect All clears the selection", () -> viewer.getSelectedEditParts().isEmpty());

		// Armed before findDevice, which opens the dialog.
		onShell("Find Device", shell -> {
			((Text) find(shell, Text.class)).setText("Rack A Pod 1");
			click(button(shell, "OK"));
		});
		SelfTestApp.execute(COMMANDS + "findDevice");
		app.check("Find Device selects the device whose name matches", () -> viewer.getSelectedEditParts().size() == 1
				&& ((BaseEditPart) viewer.getSelectedEditParts().get(0)).getModelId().equals("dev-101"));
	}

	/**
	 * Move, undo, redo and save; arrange; remove from the map and add back, in edit mode.
	 */
	private void editing() throws Exception {
		SelfTestApp.execute(EDIT_MODE);
		app.check("Edit Map turns edit mode on with an editable copy of the map", () -> editMode.getIsEditMode()
				&& parts().contains("dev-100"));
		// Taken after edit mode is on, so the checks below read the copy being edited.
		ICustomMapObservable map = view.getSelectedMap();
		// A move of (30, 20) on dev-100 run through the view's command stack, so Undo and Redo
		// reach it: (40, 60) becomes (70, 80).
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(part("dev-100"));
		move.setMoveDelta(new Point(30, 20));
		stack().execute(part("dev-100").getCommand(move));
		app.check("moving an object changes its position", () -> map.getLocation("dev-100").equals(new Point(70, 80)));
		SelfTestApp.execute(COMMANDS + "undo");
		app.check("Undo puts it back", () -> map.getLocation("dev-100").equals(new Point(40, 60)));
		SelfTestApp.execute(COMMANDS + "redo");
		app.check("Redo moves it again", () -> map.getLocation("dev-100").equals(new Point(70, 80)));
		SelfTestApp.execute(COMMANDS + "saveMap");
		app.check("Save Map keeps edit mode and empties the undo stack", () -> editMode.getIsEditMode() && !stack().canUndo());

		// Read before arranging so the check can see dev-101 moved; the undo that follows restores
		// the layout before the removal steps.
		Point placed = map.getLocation("dev-101");
		SelfTestApp.execute("com.obmenix.isxc.map.ui.arrangeObjectsOnMapCommand");
		app.check("Arrange places the objects anew", () -> !map.getLocation("dev-101").equals(placed) && stack().canUndo());
		SelfTestApp.execute(COMMANDS + "undo");

		select("dev-101");
		SelfTestApp.execute(COMMANDS + "removeFromMap");
		app.check("Remove from Map takes the object off the map", () -> !parts().contains("dev-101"));
		onShell("Add Back to Map", shell -> {
			// Only the row whose data is device dev-101 stays checked; every other row is
			// unchecked.
			for (TableItem item : items(shell)) {
				item.setChecked(item.getData() instanceof Device && ((Device) item.getData()).getId().equals("dev-101"));
			}
			click(button(shell, "OK"));
		});
		SelfTestApp.execute(COMMANDS + "addBackToMap");
		app.check("Add Back to Map puts it back", () -> SelfTestApp.waitFor(() -> parts().contains("dev-101"), 10));

		// A sensor part's id joins the device and sensor ids with a semicolon; after remove and
		// undo it must be back at (360, 60).
		select("dev-102;dev-102-HUMID");
		SelfTestApp.execute(COMMANDS + "removeFromMap");
		SelfTestApp.execute(COMMANDS + "undo");
		app.check("Undo puts a sensor taken off the map back in its place", () -> parts().contains("dev-102;dev-102-HUMID")
				&& map.getLocation("dev-102;dev-102-HUMID").equals(new Point(360, 60)));
	}

	/**
	 * The map settings pages (icons with a background image file, labels) and the sensor settings of
	 * a device, in edit mode.
	 */
	private void settings() throws Exception {
		// A temporary copy of an image from the maps plugin, read through its platform URL, to be
		// set as the background file.
		File image = File.createTempFile("background", ".png");
		try (var input = new URL("platform:/plugin/com.obmenix.isxc.maps.ui/resources/images/smallgrid.gif").openStream()) {
			Files.write(image.toPath(), input.readAllBytes());
		}
		onShell("Map Settings", shell -> {
			// The shell's data is the PreferenceDialog, whose page selected on opening takes the
			// icon settings.
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			Object icons = dialog.getSelectedPage();
			// The page's file fields are then set by reflection in place of its file chooser,
			// before the Custom image radio is clicked.
			click(button(shell, "Large icons"));
			set(icons, "selectedFile", image);
			set(icons, "choseDifferentImage", Boolean.TRUE);
			click(button(shell, "Custom image"));
			// The Labels page is reached by selecting its node in the page tree.
			for (TreeItem item : dialog.getTreeViewer().getTree().getItems()) {
				if (item.getText().equals("Labels")) {
					dialog.getTreeViewer().setSelection(new StructuredSelection(item.getData()));
				}
			}
			Button showLabels = button(shell, "Show labels");
			// A checkbox: the selection is cleared first, since click only forces radios on, then
			// the listeners are told.
			showLabels.setSelection(false);
			click(showLabels);
			click(button(shell, "Apply and Close"));
		});
		SelfTestApp.execute(MAPS + "mapSettingsCommand");
		ICustomMapObservable map = view.getSelectedMap();
		app.check("the settings pages change the icons, labels and background of the map", () -> map.getMap().useLargeIcons()
				&& !map.getMap().getShowLabels() && map.getBackgroundStyle() == 2 && image.equals(map.getBackgroundImageFile()));

		select("dev-100");
		onShell("Map Sensor Settings", shell -> {
			// A radio, so click sets it before the table row whose text contains Humidity is
			// selected and announced.
			click(button(shell, "Choose a specific sensor"));
			Table table = (Table) find(shell, Table.class);
			for (TableItem item : table.getItems()) {
				if (item.getText().contains("Humidity")) {
					table.setSelection(item);
					table.notifyListeners(SWT.Selection, new Event());
				}
			}
			click(button(shell, "OK"));
		});
		SelfTestApp.execute(MAPS + "mapSensorSettingsCommand");
		app.check("the map sensor settings choose the sensor shown beside a device", () -> SelfTestApp.waitFor(
				() -> "dev-100-HUMID".equals(map.getMap().getSensorId("dev-100")), 10));
	}

	private void showGroup(String groupId) throws Exception {
		// Selecting the group in the group view is what moves the map view to it.
		DeviceGroup group = PlatformUI.getWorkbench().getService(IDeviceGroupService.class).getGroups().get(groupId);
		IViewPart groupView = page.findView(MapEditorView.GROUP_VIEW_ID);
		groupView.getSite().getSelectionProvider().setSelection(new StructuredSelection(group));
		// The map view is activated afterwards so its commands apply to it.
		page.activate(view);
		// The permission property is evaluated again so that the command enablement follows the
		// new group before the caller toggles edit mode.
		PlatformUI.getWorkbench().getService(IEvaluationService.class).requestEvaluation(MAPS + "ui.hasPermission");
		SelfTestApp.waitFor(() -> viewer.getContents() != null && group.equals(viewer.getContents().getModel())
				&& !parts().isEmpty(), 10);
	}

	private List<String> parts() {
		List<String> ids = new ArrayList<String>();
		// Model ids of the top-level parts, in order.
		for (Object part : viewer.getContents().getChildren()) {
			ids.add(((BaseEditPart) part).getModelId());
		}
		return ids;
	}

	private EditPart part(String id) {
		for (Object part : viewer.getContents().getChildren()) {
			if (((BaseEditPart) part).getModelId().equals(id)) {
				return (EditPart) part;
			}
		}
		// Null when no top-level part has that id.
		return null;
	}

	private void select(String id) {
		viewer.select(part(id));
		// The map view is activated so the commands that follow act on its selection.
		page.activate(view);
	}

	private CommandStack stack() {
		return (CommandStack) view.getAdapter(CommandStack.class);
	}

	private static List<TableItem> items(Composite parent) {
		List<TableItem> items = new ArrayList<TableItem>();
		for (Control child : parent.getChildren()) {
			// A Table gives its items and is not searched further; other composites are searched
			// recursively.
			if (child instanceof Table) {
				items.addAll(List.of(((Table) child).getItems()));
			} else if (child instanceof Composite) {
				items.addAll(items((Composite) child));
			}
		}
		return items;
	}

	private static Control find(Composite parent, Class<?> type) {
		for (Control child : parent.getChildren()) {
			// Pre-order; the first match is returned without searching its children.
			Control found = type.isInstance(child) ? child : child instanceof Composite ? find((Composite) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Button button(Shell shell, String text) {
		return SelfTestApp.findButton(shell, text);
	}

	private static void click(Widget widget) {
		// notifyListeners leaves a button's state alone, so a radio is set selected first as a
		// real click would; other buttons keep their state.
		if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
			((Button) widget).setSelection(true);
		}
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Sets a field of a settings page, as its file chooser would.
	 */
	private static void set(Object page, String name, Object value) {
		try {
			Field field = page.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(page, value);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure is rethrown unchecked, which fails the surrounding check.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Carries out the steps in the dialog with that title as soon as it opens.
	 */
	private void onShell(String title, Consumer<Shell> steps) {
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 20000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					// The steps run inside a check, so an exception in them fails the check
					// instead of escaping the timer; the shell is closed if still open so the
					// command that opened it is not left waiting.
					app.check("dialog \"" + title + "\" answered", () -> {
						try {
							steps.accept(shell);
						} finally {
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						return true;
					});
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			} else {
				// After 20000 ms without a matching shell, a failing check records it.
				app.check("dialog \"" + title + "\" opened", () -> false);
			}
		};
		display.timerExec(100, poll[0]);
	}
}
