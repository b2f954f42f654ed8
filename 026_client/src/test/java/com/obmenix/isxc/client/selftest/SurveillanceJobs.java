/*
 * Drives the camera settings dialog through each way it can be opened: the group view's context
 * menu with Rack A selected, the thumbnail command on a proxy selection, the Surveillance menu for
 * all cameras, and a direct open on a licensed copy of a camera. Every open is preceded by
 * onDialog, which starts a display timer that polls for the visible shell titled Camera Settings
 * and runs the steps on it. The call that opens the dialog does not return until those steps close
 * it. A device model listener gathers the ids of changed devices, so the all-cameras save can be
 * checked against the appliances it reached.
 */
package com.obmenix.isxc.client.selftest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.camera.SurveillancePostMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.xfer.Decoder;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.obmenix.varlib.model.devices.Device;

/**
 * The camera settings dialog from the Surveillance menu, from the device group view's context menu
 * and on a selection of thumbnails, with the stand-in server's cameras, none licensed; and, behind
 * the licence check, on a camera the test licenses itself.
 */
final class SurveillanceJobs {

	/**
	 * Shell text that onDialog waits for.
	 */
	private static final String	TITLE		= "Camera Settings";
	/**
	 * Command id that executeOnThumbnails runs.
	 */
	private static final String	THUMBNAILS	= "com.obmenix.isxc.surveillance.settings.commands.thumbnailCameras";

	private final SelfTestApp		app;
	/**
	 * Both are read when the object is built, so it must be constructed on the UI thread while a
	 * workbench window is active.
	 */
	private final IWorkbenchWindow	window		= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	private final ICameraService	cameras		= PlatformUI.getWorkbench().getService(ICameraService.class);

	SurveillanceJobs(SelfTestApp app) {
		this.app = app;
	}

	void run() throws Exception {
		// The group tree is reached through the view's selection provider; after setSelection,
		// click sends the Selection event that setSelection alone does not fire, so the view
		// publishes Rack A.
		Tree groups = (Tree) ((StructuredViewer) window.getActivePage().findView(DeviceGroupView.ID)
				.getSite().getSelectionProvider()).getControl();
		TreeItem rackA = SelfTestApp.find(groups.getItems(), "Rack A");
		groups.setSelection(rackA);
		click(groups, rackA);
		// Scheduled before the menu choice below, because choosing the item opens the dialog and
		// returns only after these steps click Cancel.
		onDialog(shell -> {
			app.check("a group's cameras: the camera tree lists the cameras of the selected group",
					() -> cameraLabels(shell).equals(List.of("Rack A Camera")));
			click(SelfTestApp.findButton(shell, "Cancel"), null);
		});
		// The label must match once '&' is removed from each item's text.
		choose(groups.getMenu(), "Camera Settings for Group...");

		onDialog(shell -> {
			app.check("thumbnails: the camera tree lists the camera of the selected thumbnail",
					() -> cameraLabels(shell).equals(List.of("Rack B Camera")));
			// after returns the control that follows the label among its parent's children, so
			// this check depends on the spinner coming right after its label.
			app.check("an idle timeout below the composite's minimum shows its default of 30 seconds",
					() -> ((Spinner) after(shell, "Thumbnail capture idle timeout (seconds):")).getSelection() == 30);
			click(SelfTestApp.findButton(shell, "Cancel"), null);
		});
		// Opens the dialog on the Rack B camera as a thumbnail selection, not through the group
		// selection, which still holds Rack A.
		executeOnThumbnails(new Thumbnail(camera("Rack B Camera")));

		// Gathers the ids of every device reported changed. It is a concurrent set because it is
		// read by the waitFor poll while the listener may still be adding to it.
		Set<String> changed = ConcurrentHashMap.newKeySet();
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		IDeviceModelListener listener = new IDeviceModelListener() {
			@Override
			public void devicesAdded(Map<String, Device> devices) {
			}

			@Override
			public void devicesChanged(Map<String, Device> devices) {
				changed.addAll(devices.keySet());
			}

			@Override
			public void devicesRemoved(Map<String, Device> devices) {
			}
		};
		// Added before the dialog opens and removed after the check, so only the changes from this
		// save are gathered.
		deviceService.addDeviceModelListener(listener);
		onDialog(shell -> {
			Button licence = SelfTestApp.findButton(shell, "Camera is licensed");
			app.check("all cameras: the camera tree lists every camera, unlicensed, and the licence-gated settings are disabled",
					() -> cameraLabels(shell).equals(List.of("Rack A Camera", "Rack B Camera")) && !licence.getSelection()
							&& !modeCombo(shell).isEnabled() && !SelfTestApp.findButton(shell, "On motion").isEnabled());
			// Setting the check box in code fires nothing, so click follows for the dialog's
			// handler to attempt the licensing.
			licence.setSelection(true);
			click(licence, null);
			app.check("licensing the cameras is refused: no licence is available", () -> ((TitleAreaDialog) shell.getData())
					.getErrorMessage() != null && !SelfTestApp.findButton(shell, "OK").isEnabled()
					&& !SelfTestApp.findButton(shell, "Apply").isEnabled());
			// Unticking and sending the event again puts the dialog back in the unlicensed state
			// before the tree is edited.
			licence.setSelection(false);
			click(licence, null);
			Tree tree = (Tree) find(shell, Tree.class);
			// The item is found by its first-column text, while cameraLabels reads column 1. It is
			// unchecked, and the Selection event with detail SWT.CHECK tells the tree's listener
			// that a check box changed.
			TreeItem rackACamera = SelfTestApp.find(tree.getItems(), "Rack A Pod 2");
			rackACamera.setChecked(false);
			Event check = new Event();
			check.item = rackACamera;
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
			// Registered before OK is clicked, so the answer is in place whenever that prompt
			// appears.
			app.answer("Unlicensed Cameras", "OK", true);
			click(SelfTestApp.findButton(shell, "OK"), null);
		});
		choose(window.getShell().getMenuBar(), "Surveillance", "Camera Settings for All Cameras...");
		// dev-200 must be reported changed within 10 seconds and dev-100 must not. Rack B is saved
		// as DISABLED, and Rack A still shows MOTION, so the camera unchecked above was not saved.
		app.check("OK saves the settings of the checked camera alone, and the appliance is scanned", () -> SelfTestApp
				.waitFor(() -> changed.contains("dev-200"), 10) && !changed.contains("dev-100")
				&& settings("Rack B Camera").getPostMode() == SurveillancePostMode.DISABLED
				&& settings("Rack A Camera").getPostMode() == SurveillancePostMode.MOTION);
		deviceService.removeDeviceModelListener(listener);

		licensedCamera();
	}

	/**
	 * Builds a licensed copy of the Rack A camera and opens the dialog on it, as the handlers do once
	 * the licence check has passed; sets the resolution and the capture mode, which need the licence,
	 * and an event retry beyond its bounds.
	 */
	private void licensedCamera() {
		// The served settings go through Decoder's XML form and back before being marked licensed,
		// and a new SurveillanceCamera on a new SurveillanceDevice carries them. The dialog
		// therefore edits this object rather than the one the camera service returned.
		SurveillanceCamera served = camera("Rack A Camera");
		SurveillanceCameraSettings settings = (SurveillanceCameraSettings) Decoder
				.fromXml(Decoder.toXml(served.getSurveillanceCameraSettings()));
		settings.setLicensed(true);
		SurveillanceDevice device = served.getSurveillanceDevice();
		SurveillanceCamera licensed = new SurveillanceCamera(served.getUid(), served.getLabel(),
				new SurveillanceDevice(device.getBot(), device.getPod()), settings, served.getCapabilities());
		onDialog(shell -> {
			Combo mode = modeCombo(shell);
			app.check("a licensed camera's gated settings are enabled", () -> mode.isEnabled()
					&& SelfTestApp.findButton(shell, "During alerts").isEnabled());
			// Index 2 is the entry whose label the check after saving expects to be 1280x1024;
			// select notifies no listener, so click follows.
			mode.select(2);
			click(mode, null);
			// Both radio buttons are set in code because SWT does not clear the other one when
			// setSelection is called, and only the newly chosen button gets the event.
			SelfTestApp.findButton(shell, "On motion").setSelection(false);
			SelfTestApp.findButton(shell, "During alerts").setSelection(true);
			click(SelfTestApp.findButton(shell, "During alerts"), null);
			Spinner retry = (Spinner) after(shell, "Event send retry (seconds):");
			// Spinner.setSelection keeps the value within the spinner's range, so 100 reads back
			// as 60 when 60 is the maximum.
			retry.setSelection(100);
			app.check("an event retry out of range is held to the composite's bounds", () -> retry.getSelection() == 60);
			click(SelfTestApp.findButton(shell, "OK"), null);
		});
		// Opened directly on a list holding only the licensed camera; open returns once the steps
		// above click OK.
		new SurveillanceSettingsDialog(window.getShell(), new ArrayList<SurveillanceCamera>(List.of(licensed))).open();
		// Both values are read from the object the dialog edited: the resolution label must be the
		// one chosen above, and the licensed flag must read false after the save.
		app.check("the gated settings are saved, and the server grants no licence", () -> "1280x1024".equals(
				licensed.getSurveillanceCameraSettings().getMode().getLabel()) && !licensed.getSurveillanceCameraSettings().isLicensed());
	}

	/**
	 * Runs the thumbnail command as a view showing the thumbnails would, with them selected.
	 */
	private void executeOnThumbnails(Thumbnail... thumbnails) throws Exception {
		// The part proxy answers getSite, the site proxy answers getSelectionProvider, and the
		// provider answers getSelection, which together lead from the active part to a
		// StructuredSelection of the thumbnails.
		ISelectionProvider provider = proxy(ISelectionProvider.class, "getSelection", new StructuredSelection(thumbnails));
		IViewPart part = proxy(IViewPart.class, "getSite", proxy(IViewSite.class, "getSelectionProvider", provider));
		IHandlerService handlers = window.getService(IHandlerService.class);
		// A snapshot of the current context, with the proxy part set as the active part, so the
		// handler's evaluation sees it in place of the real active view.
		IEvaluationContext context = handlers.createContextSnapshot(true);
		context.addVariable(ISources.ACTIVE_PART_NAME, part);
		// The handler runs within this call on the UI thread, so the onDialog poll has to be
		// scheduled before it.
		handlers.executeCommandInContext(ParameterizedCommand.generateCommand(
				window.getService(ICommandService.class).getCommand(THUMBNAILS), null), null, context);
	}

	/**
	 * @return an object of the interface that answers the method and nothing else
	 */
	private static <T> T proxy(Class<T> type, String method, Object answer) {
		// equals and hashCode are answered by identity so the proxy behaves in comparisons and
		// hash collections; every other method returns null.
		return type.cast(Proxy.newProxyInstance(SurveillanceJobs.class.getClassLoader(), new Class<?>[] { type },
				(self, called, args) -> called.getName().equals(method) ? answer
						: called.getName().equals("equals") ? self == args[0]
								: called.getName().equals("hashCode") ? System.identityHashCode(self) : null));
	}

	private SurveillanceCamera camera(String label) {
		// Takes the first camera whose label matches exactly; get throws NoSuchElementException
		// when none does.
		return cameras.getCameras().stream().filter(camera -> camera.getLabel().equals(label)).findFirst().get();
	}

	private SurveillanceCameraSettings settings(String label) {
		return camera(label).getSurveillanceCameraSettings();
	}

	/**
	 * Reads column 1 of each top-level item in the dialog's first Tree and sorts the labels, so
	 * the checks do not depend on tree order.
	 */
	private static List<String> cameraLabels(Shell shell) {
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : ((Tree) find(shell, Tree.class)).getItems()) {
			labels.add(item.getText(1));
		}
		labels.sort(null);
		return labels;
	}

	private static Combo modeCombo(Shell shell) {
		return (Combo) after(shell, "Resolution:");
	}

	/**
	 * @return the control beside the label with that text
	 */
	private static Control after(Composite parent, String labelText) {
		// Searches depth first. In each parent the children are examined in order: a matching
		// label returns its next sibling, and otherwise a Composite child is searched before
		// moving on.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && labelText.equals(((Label) children[i]).getText())) {
				return children[i + 1];
			}
			Control found = children[i] instanceof Composite ? after((Composite) children[i], labelText) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Control find(Composite parent, Class<?> type) {
		for (Control child : parent.getChildren()) {
			// Depth first, returning the first match in child order; a Composite that matches is
			// returned itself and is not searched.
			Control found = type.isInstance(child) ? child : child instanceof Composite ? find((Composite) child, type) : null;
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
		// Each level is sent SWT.Show first so that menus filled on show list their items. A
		// matching label with a sub-menu descends into it, and the first matching label without
		// one is clicked, which ends the walk.
		for (String label : path) {
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (item.getText().replace("&", "").equals(label)) {
					if (item.getMenu() == null) {
						click(item, null);
						return;
					}
					menu = item.getMenu();
				}
			}
		}
	}

	/**
	 * item is null for buttons and menu items; the widget's listeners run on the caller's thread
	 * before this returns.
	 */
	private static void click(Widget widget, Widget item) {
		Event event = new Event();
		event.item = item;
		widget.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Runs the steps on the camera settings dialog once it opens.
	 */
	private void onDialog(Consumer<Shell> steps) {
		// Display.getCurrent is null off the UI thread, so this must be called there. The poll
		// re-arms itself every 100 ms through the one-element array, since a lambda cannot refer
		// to itself, until the shell appears or 10 seconds pass.
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 10000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// The steps run inside app.check, and polling stops once they have been given the
				// shell.
				if (shell.isVisible() && TITLE.equals(shell.getText())) {
					app.check("dialog \"" + TITLE + "\" answered", () -> {
						steps.accept(shell);
						return true;
					});
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			} else {
				// After 10 seconds without the shell, a failing check records that the dialog
				// never opened and polling stops.
				app.check("dialog \"" + TITLE + "\" opened", () -> false);
			}
		};
		display.timerExec(100, poll[0]);
	}
}
