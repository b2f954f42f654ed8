/*
 * Drives the firmware update screens in the order run() calls them: the menu command is refused,
 * then the update dialog is opened directly and its buttons, tree and hidden key sequence are
 * fired. Apply hands over to the progress view, which progressViewJobs checks and exports, and
 * scheduleJobs ends with the check schedule dialog. Dialogs that block are answered by whenOpen
 * watchers armed before the action that opens them, and native GTK file choosers by chooseFile,
 * both polling on display timers. Each step is judged through app.check, and the catalog and
 * export files share one temporary directory made by the constructor.
 */
package com.obmenix.isxc.client.selftest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListenerWithChecks;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

import com.netbotz.xfer.Decoder;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.ui.dialogs.FirmwareUpdateDialog;
import com.obmenix.isxc.firmwareupdate.ui.dialogs.UpdateCheckScheduleDialog;
import com.obmenix.isxc.firmwareupdate.ui.views.FirmwareUpdateProgressView;
import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeTxtAction;

/**
 * The firmware update jobs: the licence refusal from the menu; behind the check, the update dialog
 * (opened as the handler opens it once the check has passed) with its tree, Check Updates, Load
 * Updates, the transfer settings, the hidden test settings and Apply; the progress view with its rows,
 * counters, cancel and exports; the updates-available popup; the check schedule dialog.
 */
final class FirmwareJobs {

	private static final String	COMMAND		= "com.obmenix.isxc.firmwareUpdate.ui.commands.firmwareUpdate";
	private static final String	FTS_COMMAND	= "com.obmenix.isxc.settings.ftpclientsettingscommand";
	private static final String	DIALOG		= "Device Firmware Update";

	private final SelfTestApp	app;
	/**
	 * Parent shell for the dialogs opened directly; it is read from the active workbench window
	 * when the object is built, so construction needs the UI thread and an open window.
	 */
	private final Shell			window		= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	/**
	 * Temporary directory holding catalog.zip and the progress exports; each construction makes a
	 * new one.
	 */
	private final File			files;

	FirmwareJobs(SelfTestApp app) throws IOException {
		this.app = app;
		files = Files.createTempDirectory("firmware").toFile();
	}

	void run() throws Exception {
		// The watcher is armed before the command runs, because a modal refusal can keep the call
		// from returning until it is answered; refused turns true only once OK was found and
		// pressed in the Licence shell.
		AtomicBoolean refused = whenOpen("Licence", shell -> press(shell, "OK"));
		SelfTestApp.execute(COMMAND);
		app.check("Firmware Update from the menu shows the licence refusal and no update dialog",
				() -> refused.get() && shell(DIALOG) == null);

		// Opened the way the handler opens it once the licence check has passed; with blocking
		// off, open() returns at once so the test can go on driving the shell.
		FirmwareUpdateDialog dialog = new FirmwareUpdateDialog(window);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// The first Tree found depth first in the dialog.
		Tree tree = find(shell, Tree.class, 0);
		// The viewer is a private field, read by reflection, because checking rows and expanding
		// the tree go through it.
		Field field = FirmwareUpdateDialog.class.getDeclaredField("treeViewer");
		field.setAccessible(true);
		CheckboxTreeViewer viewer = (CheckboxTreeViewer) field.get(dialog);
		app.check("the dialog shows the updates with the devices they are for", () -> {
			// Waits for the first rows, then expands everything so the device rows under each
			// update exist as items before the labels are read; CAMERAPOD must still be absent, as
			// it only comes with Check Updates.
			SelfTestApp.waitFor(() -> tree.getItemCount() > 0, 10);
			viewer.expandAll();
			List<String> labels = SelfTestApp.labels(tree.getItems());
			return labels.containsAll(List.of("Botzware 4.6.0", "rack-a-appliance", "rack-b-appliance", "POD 1.3.0"))
					&& !labels.contains("CAMERAPOD 2.1.0");
		});

		// notifyListeners runs the button's selection listeners directly, without a real click.
		SelfTestApp.findButton(shell, "Check Updates").notifyListeners(SWT.Selection, new Event());
		app.check("Check Updates retrieves what the update server offers into the tree",
				() -> SelfTestApp.waitFor(() -> SelfTestApp.labels(tree.getItems()).contains("CAMERAPOD 2.1.0"), 10));

		// A catalog zip with one catalog.xml entry, the XML Decoder writes for a single
		// definition; the tree is then expected to show it as UPS 6.2.0.
		File zip = new File(files, "catalog.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("catalog.xml"));
			out.write(Decoder.toXml(new ArrayList<UpdateDefinition>(List.of(new UpdateDefinition("ups-6.2.0", "ups", "6.2.0",
					"UPS firmware 6.2.0.", List.of("UPS 1500"))))).getBytes(StandardCharsets.UTF_8));
		}
		// The chooser answer is queued before the press, since the file dialog opens inside the
		// button's listener.
		chooseFile(zip);
		SelfTestApp.findButton(shell, "Load Updates...").notifyListeners(SWT.Selection, new Event());
		app.check("Load Updates uploads the chosen zip and the tree shows the updates it lists",
				() -> SelfTestApp.waitFor(() -> SelfTestApp.labels(tree.getItems()).contains("UPS 6.2.0"), 10));

		// The listener stores the id of whichever command the button tries to run, at preExecute
		// or when the command is not defined, and is removed right after the press so later
		// commands cannot overwrite it.
		AtomicReference<String> asked = new AtomicReference<String>();
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IExecutionListenerWithChecks listener = new IExecutionListenerWithChecks() {
			@Override
			public void notHandled(String commandId, NotHandledException exception) {
			}

			@Override
			public void postExecuteFailure(String commandId, ExecutionException exception) {
			}

			@Override
			public void postExecuteSuccess(String commandId, Object returnValue) {
			}

			@Override
			public void preExecute(String commandId, org.eclipse.core.commands.ExecutionEvent event) {
				asked.set(commandId);
			}

			@Override
			public void notDefined(String commandId, NotDefinedException exception) {
				asked.set(commandId);
			}

			@Override
			public void notEnabled(String commandId, NotEnabledException exception) {
			}
		};
		commands.addExecutionListener(listener);
		SelfTestApp.findButton(shell, "Transfer Settings...").notifyListeners(SWT.Selection, new Event());
		commands.removeExecutionListener(listener);
		app.check("the administrator's Transfer Settings runs the transfer settings command", () -> FTS_COMMAND.equals(asked.get()));

		AtomicReference<String> shownUrl = new AtomicReference<String>();
		// The watcher records the URL combo's text as first shown, then picks Stage and presses
		// OK; saved is true only once OK was found and pressed.
		AtomicBoolean saved = whenOpen("Device Update Test Settings", settings -> {
			Combo url = find(settings, Combo.class, 0);
			shownUrl.set(url.getText());
			url.select(url.indexOf("Stage"));
			return press(settings, "OK");
		});
		// Each letter of testsettings goes to the tree as a KeyDown with Ctrl held; only keyCode
		// and stateMask are set, so listeners see no character field.
		for (char key : "testsettings".toCharArray()) {
			Event event = new Event();
			event.keyCode = key;
			event.stateMask = SWT.CTRL;
			tree.notifyListeners(SWT.KeyDown, event);
		}
		app.check("Ctrl+testsettings opens the test settings with the server's URL and saves the one chosen",
				() -> SelfTestApp.waitFor(saved::get, 10) && "Production".equals(shownUrl.get()));

		// Checks the Botzware 4.6.0 row through the viewer and also fires a selection event
		// carrying the item, so listeners that follow the selection see that row as chosen.
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals("Botzware 4.6.0")) {
				viewer.setChecked(item.getData(), true);
				tree.setSelection(item);
				Event click = new Event();
				click.item = item;
				tree.notifyListeners(SWT.Selection, click);
			}
		}
		SelfTestApp.findButton(shell, "Apply").notifyListeners(SWT.Selection, new Event());
		// Looked up right after Apply; the check then needs both the view found and the dialog
		// shell disposed.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(FirmwareUpdateProgressView.ID);
		app.check("Apply starts the updates of the checked devices, shows the progress view and closes the dialog",
				() -> view != null && shell.isDisposed());

		progressViewJobs(view);

		// Armed before the announcement line is printed, so it is already polling when the popup
		// opens; No dismisses it.
		AtomicBoolean popup = whenOpen("Firmware Updates Available", question -> press(question, "No"));
		System.out.println("SELFTEST: SERVER offerFirmwareUpdate pod-1.4.0");
		app.check("the updates-available popup appears when the server announces updates",
				() -> SelfTestApp.waitFor(popup::get, 20));

		scheduleJobs();
	}

	private void progressViewJobs(IViewPart view) throws Exception {
		// The progress rows are the Tree behind the view's selection provider, reached as the
		// viewer's control.
		Tree rows = (Tree) ((StructuredViewer) view.getSite().getSelectionProvider()).getControl();
		// Column 3 holds the status text; the check waits until at least one row shows the
		// transfer of the update that was applied.
		app.check("the progress view shows a row for each device, and the first one's update starts", () -> SelfTestApp.waitFor(
				() -> SelfTestApp.labels(rows.getItems()).containsAll(List.of("rack-a-appliance", "rack-b-appliance"))
						&& Arrays.stream(rows.getItems()).anyMatch(row -> row.getText(3).equals("Transferring Botzware 4.6.0")), 10));

		// Two watchers share one title, and press returns false where a shell lacks the button, so
		// the Yes watcher only finishes on the question and the OK watcher on the message. told is
		// set on every try, so it holds the message's labels only once acknowledged is true.
		AtomicBoolean confirmed = whenOpen(DIALOG, question -> press(question, "Yes"));
		AtomicReference<List<String>> told = new AtomicReference<List<String>>();
		AtomicBoolean acknowledged = whenOpen(DIALOG, info -> {
			told.set(texts(info));
			return press(info, "OK");
		});
		SelfTestApp.findButton(rows.getParent().getParent(), "Cancel Pending Updates").notifyListeners(SWT.Selection,
				new Event());
		app.check("Cancel Pending Updates cancels the device still waiting and says how many",
				() -> confirmed.get() && acknowledged.get() && told.get().contains("1 pending updates were cancelled."));

		// The tree's grandparent is the panel whose labels carry the counters.
		Composite panel = rows.getParent().getParent();
		// At the end of the round, with two devices of which one finished and one was cancelled,
		// the counters read in progress 0, cancelled 1, completed 1 and successful 1.
		app.check("the rows and counters follow the server's events to the end of the round", () -> SelfTestApp.waitFor(() -> {
			List<String> labels = texts(panel);
			List<String> statuses = new ArrayList<String>();
			for (TreeItem item : rows.getItems()) {
				statuses.add(item.getText(3));
			}
			return labels.containsAll(List.of("Updates in progress: 0", "Updates cancelled: 1", "Updates completed: 1",
					"Successful updates: 1")) && statuses.containsAll(List.of("Update complete", "Update cancelled"));
		}, 20));

		// Only toolbar items whose action is an ExportMenuAction are opened; any other item yields
		// an empty array, so the inner loop skips it.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			ExportMenuAction export = item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof ExportMenuAction
							? (ExportMenuAction) ((ActionContributionItem) item).getAction() : null;
			for (IContributionItem entry : export == null ? new IContributionItem[0] : export.getMenuManager().getItems()) {
				// Every menu entry is cast to ActionContributionItem; an ExportTreeTxtAction
				// writes txt with tabs, anything else is taken as csv with commas.
				String kind = ((ActionContributionItem) entry).getAction() instanceof ExportTreeTxtAction ? "txt" : "csv";
				File file = new File(files, "progress." + kind);
				// The save chooser answer is queued before run(), which opens the chooser.
				chooseFile(file);
				((ActionContributionItem) entry).getAction().run();
				String separator = kind.equals("csv") ? "," : "\t";
				app.check("the progress view exports its rows to " + kind, () -> {
					List<String> lines = Files.readAllLines(file.toPath());
					// Three lines are one header plus one line per device row; the header must
					// begin with Hostname and Model joined by the separator.
					return lines.size() == 3 && lines.get(0).startsWith("Hostname" + separator + "Model")
							&& String.join("\n", lines).contains("rack-b-appliance" + separator);
				});
			}
		}
	}

	private void scheduleJobs() throws Exception {
		UpdateCheckScheduleDialog dialog = new UpdateCheckScheduleDialog(window);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// setSelection alone sends no event, so the checkbox's selection listeners are notified by
		// hand.
		Button enabled = SelfTestApp.findButton(shell, "Check for updates");
		enabled.setSelection(true);
		enabled.notifyListeners(SWT.Selection, new Event());
		// Calendar.add rolls month and year over, so on 31 December tomorrow is 1 January of the
		// next year; Calendar months are zero-based, as DateTime.setDate takes them.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		find(shell, DateTime.class, 0).setDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		// The first Combo depth first is taken as the recurrence.
		Combo recurrence = find(shell, Combo.class, 0);
		recurrence.select(recurrence.indexOf("Daily"));
		SelfTestApp.findButton(shell, "Apply").notifyListeners(SWT.Selection, new Event());
		// The labels are read while the shell is still open; Close is pressed only after the
		// check.
		app.check("the check schedule dialog saves a daily check and shows the next one",
				() -> texts(shell).stream().anyMatch(text -> text.startsWith("The next check is on ")));
		SelfTestApp.findButton(shell, "Close").notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the action on the shell with that title as soon as it opens, until the action succeeds.
	 * 
	 * @return whether it did
	 */
	private static AtomicBoolean whenOpen(String title, Predicate<Shell> action) {
		AtomicBoolean done = new AtomicBoolean();
		Display display = Display.getCurrent();
		// Polling stops 30000 ms from now, after which done stays false.
		long deadline = System.currentTimeMillis() + 30000;
		// The runnable reschedules itself through the array slot, since a lambda cannot refer to
		// itself.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// The action is retried on each poll while it returns false, for instance while
				// its button does not exist yet; the done test keeps a second shell with the same
				// title from being acted on after success.
				if (!done.get() && shell.isVisible() && title.equals(shell.getText()) && action.test(shell)) {
					done.set(true);
				}
			}
			if (!done.get() && System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return done;
	}

	/**
	 * Answers the next file chooser (opening or saving) with the file, as a user would pick it.
	 */
	private static void chooseFile(File file) {
		Display display = Display.getCurrent();
		String uri = file.toURI().toString().replace("file:/", "file:///");
		int[] polls = new int[1];
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			boolean chosen = false;
			polls[0]++;
			// Walks the GTK toplevel windows, looking for a visible one whose GObject type name is
			// GtkFileChooserDialog.
			long toplevels = GTK.gtk_window_list_toplevels();
			for (long list = toplevels; list != 0; list = OS.g_list_next(list)) {
				long window = OS.g_list_data(list);
				if (GTK.gtk_widget_get_visible(window) && cstring(OS.G_OBJECT_TYPE_NAME(window)).equals("GtkFileChooserDialog")) {
					long current = GTK3.gtk_file_chooser_get_uri(window);
					// Once the chooser shows the target, its default button is activated as Enter
					// would; chosen ends the polling only when that activation returns true.
					if (current != 0 && cstring(current).equals(uri)) {
						chosen = GTK3.gtk_window_activate_default(window);
					} else if (polls[0] % 10 == 1 && file.exists()) {
						GTK3.gtk_file_chooser_set_uri(window, (uri + "\0").getBytes(StandardCharsets.UTF_8));
					} else if (polls[0] % 10 == 1) {
						String folder = file.getParentFile().toURI().toString().replace("file:/", "file:///");
						GTK3.gtk_file_chooser_set_current_folder_uri(window, (folder + "\0").getBytes(StandardCharsets.UTF_8));
						GTK.gtk_file_chooser_set_current_name(window, (file.getName() + "\0").getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			// The list returned for the toplevels is freed on every poll.
			OS.g_list_free(toplevels);
			// There is no deadline: polling goes on until a chooser has been accepted.
			if (!chosen) {
				display.timerExec(200, poll[0]);
			}
		};
		display.timerExec(200, poll[0]);
	}

	private static String cstring(long pointer) {
		// The length is measured at the pointer, then that many bytes are copied and decoded as
		// UTF-8.
		byte[] bytes = new byte[C.strlen(pointer)];
		C.memmove(bytes, pointer, bytes.length);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static boolean press(Shell shell, String text) {
		// Returns false when no button has that text, which lets whenOpen retry on its next poll.
		Button button = SelfTestApp.findButton(shell, text);
		if (button != null) {
			button.notifyListeners(SWT.Selection, new Event());
		}
		return button != null;
	}

	private static Shell shell(String title) {
		// The first shell of the display with exactly that title, or null.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * @return the index-th control of the type in the composite, depth first
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, int index) {
		List<T> found = new ArrayList<T>();
		// Throws IndexOutOfBoundsException when fewer than index + 1 controls match.
		collect(parent, type, found);
		return found.get(index);
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
		// Pre-order: a matching composite is added before any of its own descendants.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, found);
			}
		}
	}

	private static List<String> texts(Composite parent) {
		// Texts of all labels below the composite, in depth-first order.
		List<Label> labels = new ArrayList<Label>();
		collect(parent, Label.class, labels);
		return labels.stream().map(Label::getText).toList();
	}
}
