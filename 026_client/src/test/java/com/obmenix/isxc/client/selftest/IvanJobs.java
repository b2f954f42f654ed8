/*
 * Runs the remote monitoring commands in a fixed sequence and checks what their dialogs show and
 * what the service reports. Prompts are answered through SelfTestApp.answer, and dialogs through
 * whenOpen, which must be armed before the command that opens them because it polls from a display
 * timer for a shell whose data is a window of the given class. The sequence checks that Force Sync
 * is refused while the service is off, enables and registers it through Configure, opens the
 * environment dialog from the setup dialog, syncs, unregisters, and expects a last forced sync to
 * fail.
 */
package com.obmenix.isxc.client.selftest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.ivan.ui.Messages;
import com.obmenix.isxc.ivan.ui.dialogs.ChangeIvanURLDialog;
import com.obmenix.isxc.ivan.ui.dialogs.IvanSetupDialog;
import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.isxc.ivan.ui.propertytesters.IvanServerSettingListener;

/**
 * The remote monitoring jobs from the Server > Remote Monitoring menu: What Is, Configure (enable and
 * register, the setup dialog's status, the hidden environment dialog, unregister) and Force Sync. The
 * launching test checks what the server then holds and the address handed to the browser.
 */
final class IvanJobs {

	private static final String	CONFIGURE	= "com.obmenix.isxc.ivan.ui.commands.configIvan";
	private static final String	SYNC		= "com.obmenix.isxc.ivan.ui.commands.syncIvan";
	private static final String	WHAT_IS		= "com.obmenix.isxc.ivan.ui.commands.whatIsIvan";
	/** The seed's time zone of the server. */
	private static final String	SERVER_ZONE	= "Asia/Tokyo";

	private IvanJobs() {
	}

	static void run(SelfTestApp app) throws Exception {
		SelfTestApp.execute(WHAT_IS);

		// Passes only when execute throws NotEnabledException; returning normally fails the check,
		// and any other exception propagates.
		app.check("Force Sync is disabled while the service is not enabled", () -> {
			try {
				SelfTestApp.execute(SYNC);
				return false;
			} catch (NotEnabledException e) {
				return true;
			}
		});

		IIvanService service = PlatformUI.getWorkbench().getService(IIvanService.class);
		// Registered before Configure runs, so its enabling prompt gets Yes.
		app.answer(Messages.talkToIvanTitle, "Yes", true);
		// The step runs once the CONFIGURE command executed after this block opens the setup
		// dialog.
		whenOpen(app, IvanSetupDialog.class, shell -> {
			app.check("enabling registers: the setup dialog shows the claim code, the connection and the last post "
					+ "time in the server's time zone", () -> SelfTestApp.waitFor(() -> {
						String code = service.getRegistrationStatus().getRegistrationCode();
						// Formatted in SERVER_ZONE, not the local zone, so the check passes only
						// if the dialog shows the time in the server's zone.
						DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
						format.setTimeZone(TimeZone.getTimeZone(SERVER_ZONE));
						// Retried until registration yields a code and all three fields match,
						// with a limit of 10.
						return code != null
								&& value(shell, Messages.registrationStatusLabel).equals(NLS.bind(Messages.claimCodeMessage, code))
								&& value(shell, Messages.connectionStatusLabel).equals(Messages.connectionStatusConnected)
								&& value(shell, Messages.lastCommunicationTime)
										.equals(format.format(new Date(service.getLastCommTime())));
					}, 10));

			// A one-element array so the nested step can report back to this lambda.
			boolean[] chosen = new boolean[1];
			// Armed before the key presses so the environment dialog is handled as soon as they
			// open it: it picks Demo and presses OK.
			whenOpen(app, ChangeIvanURLDialog.class, urlShell -> {
				Combo environments = (Combo) find(urlShell, Combo.class::isInstance);
				environments.select(environments.indexOf("Demo"));
				SelfTestApp.findButton(urlShell, "OK").notifyListeners(SWT.Selection, new Event());
				chosen[0] = true;
			});
			app.check("a click on the dialog's background and Ctrl+\"demo\" open the environment dialog", () -> {
				// The control whose KeyDown listeners include an IvanServerSettingListener, held
				// inside the TypedListener that SWT wraps typed listeners in.
				Control area = find(shell, control -> {
					for (Listener listener : control.getListeners(SWT.KeyDown)) {
						if (listener instanceof TypedListener
								&& ((TypedListener) listener).getEventListener() instanceof IvanServerSettingListener) {
							return true;
						}
					}
					return false;
				});
				// Two pixels inside the area's top-left corner, in display coordinates as
				// display.post needs.
				Point margin = area.toDisplay(2, 2);
				// The posted click gives the area focus; the key events then go to whatever
				// control has focus.
				click(margin.x, margin.y);
				for (char letter : "demo".toCharArray()) {
					Event key = new Event();
					key.keyCode = letter;
					key.character = letter;
					key.stateMask = SWT.CTRL;
					Display.getCurrent().getFocusControl().notifyListeners(SWT.KeyDown, key);
				}
				return SelfTestApp.waitFor(() -> chosen[0], 10);
			});
			// OK closes the setup dialog so the CONFIGURE command can return.
			SelfTestApp.findButton(shell, "OK").notifyListeners(SWT.Selection, new Event());
		});
		SelfTestApp.execute(CONFIGURE);

		// The sync confirmation and the started message are both answered before SYNC runs.
		app.answer(Messages.syncButtonLabel, Messages.syncButtonLabel, true);
		app.answer(Messages.syncStartedTitle, "OK", true);
		SelfTestApp.execute(SYNC);

		whenOpen(app, IvanSetupDialog.class, shell -> {
			app.check("Unregister in the setup dialog disables the service", () -> {
				// Waits until the status has left its retrieving text before pressing Unregister.
				SelfTestApp.waitFor(() -> !value(shell, Messages.registrationStatusLabel).equals(Messages.retrievingStatus), 10);
				SelfTestApp.findButton(shell, Messages.unregisterButton).notifyListeners(SWT.Selection, new Event());
				return SelfTestApp.waitFor(() -> value(shell, Messages.registrationStatusLabel)
						.equals(Messages.connectionStatusNotEnabled), 10);
			});
			SelfTestApp.findButton(shell, "OK").notifyListeners(SWT.Selection, new Event());
		});
		SelfTestApp.execute(CONFIGURE);
		// Asks the service directly, with no dialog open.
		app.check("a forced sync that the server refuses is reported as failed", () -> !service.forceIvanSync());
	}

	/**
	 * Clicks at the point of the display as the user does, through the window system.
	 */
	private static void click(int x, int y) throws InterruptedException {
		Display display = Display.getCurrent();
		// Posted to the platform's event queue, so the window system delivers them as a real left
		// click.
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.type = type;
			event.x = x;
			event.y = y;
			event.button = 1;
			display.post(event);
		}
		// The condition never holds, so this waits out its whole limit while the posted events are
		// handled.
		SelfTestApp.waitFor(() -> false, 1);
	}

	/**
	 * Runs the step inside the dialog of that class as soon as it opens.
	 */
	private static void whenOpen(SelfTestApp app, Class<?> dialog, Consumer<Shell> step) {
		Display display = Display.getCurrent();
		// Polls every 100 ms for 20 seconds; on timeout a failed check named after the dialog
		// class is recorded.
		long deadline = System.currentTimeMillis() + 20000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// JFace windows keep themselves as their shell's data; only the first matching
				// shell gets the step, and only once.
				if (shell.isVisible() && dialog.isInstance(shell.getData())) {
					step.accept(shell);
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(100, poll[0]);
			} else {
				app.check(dialog.getSimpleName() + " opened", () -> false);
			}
		};
		display.timerExec(100, poll[0]);
	}

	/**
	 * @return the text of the field after the label with that text
	 */
	private static String value(Composite parent, String label) {
		List<Control> texts = new ArrayList<Control>();
		// Each Text is added and the test returns false, since add returns true, so find never
		// stops early and every Text is collected in depth-first order.
		find(parent, control -> control instanceof Text && !texts.add(control));
		// The label is itself a Text, and the one after it holds the value; null when no label
		// matches or it is the last field.
		for (int i = 0; i < texts.size() - 1; i++) {
			if (((Text) texts.get(i)).getText().equals(label)) {
				return ((Text) texts.get(i + 1)).getText();
			}
		}
		return null;
	}

	/**
	 * @return the first control, depth first, that passes the test
	 */
	private static Control find(Composite parent, Predicate<Control> test) {
		for (Control child : parent.getChildren()) {
			// A passing control is returned before its children are searched; otherwise composites
			// are searched depth first.
			Control found = test.test(child) ? child : child instanceof Composite ? find((Composite) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
