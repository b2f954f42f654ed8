/*
 * Drives the clip player the example opens by sending SWT events straight to its widgets, then
 * checks each result through app.check, often inside SelfTestApp.waitFor with a time limit. The
 * steps share one player shell and run in a fixed order: each check assumes the frame, play state
 * or file that the step before left. Dialogs are answered by UI-thread timers that poll the open
 * shells every 100 ms. Each timer is armed before the button press that opens its dialog. Exported
 * files are read back whole and matched against the byte layout of their format.
 */
package com.obmenix.isxc.client.selftest;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import com.obmenix.isxc.clipplayer.Messages;
import com.obmenix.isxc.clipplayer.example.ClipPlayerExample;
import com.obmenix.isxc.clipplayer.player.ExportClipHandler;
import com.obmenix.isxc.clipplayer.player.IClipContainer;
import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.clipplayer.player.MovieTimeLineWidget;

/**
 * The clip player's jobs, on the player the example opens over the stand-in server's seeded alert clip
 * (three frames a second apart, two seconds of audio in two chunks, a signature): load, play, pause,
 * step, marker drag, and export through the wizard (MPEG, current image, audio), through the export
 * handler as a host calls it (AVI and signed AVI, which the wizard offers on Windows only), and to a
 * folder that cannot be written.
 */
final class ClipPlayerJobs {

	private final SelfTestApp	app;
	/**
	 * Taken when the object is built, so it must be built on the UI thread; every poll and timer
	 * below runs on this display.
	 */
	private final Display		display	= Display.getCurrent();
	/**
	 * AVI exports are written here by key name, and the folder is created before each wizard
	 * export.
	 */
	private final File			home	= new File(System.getProperty("user.home"));

	private ClipPlayerJobs(SelfTestApp app) {
		this.app = app;
	}

	static void run(SelfTestApp app) throws Exception {
		new ClipPlayerJobs(app).run();
	}

	private void run() throws Exception {
		MoviePlayerWidget player = ClipPlayerExample.open();
		Shell shell = player.getShell();
		// No filter is applied, so the first Spinner and the first time line found depth first are
		// taken as the frame spinner and the marker's time line.
		Spinner spinner = find(shell, Spinner.class, each -> true);
		// One button toggles play and pause, and only its tool tip shows which state it is in, so
		// both buttons are found by tool tip.
		Button play = find(shell, Button.class, each -> Messages.playtooltip.equals(each.getToolTipText()));
		Button export = find(shell, Button.class, each -> Messages.exporttooltiptext.equals(each.getToolTipText()));
		MovieTimeLineWidget timeLine = find(shell, MovieTimeLineWidget.class, each -> true);
		// Frame indexes start at 1: three frames give a spinner maximum of 3, and the first frame
		// is index 1. Only an enabled label with the audio tool tip counts as proof of audio.
		app.check("the clip's three frames load, the first one shown, with its audio", () -> SelfTestApp.waitFor(
				() -> export.isEnabled() && spinner.getMaximum() == 3 && player.currentIndex == 1
						&& find(shell, Label.class, each -> each.isEnabled()
								&& Messages.clipcontainsaudio.equals(each.getToolTipText())) != null, 20));

		press(play);
		app.check("play runs on to the second frame", () -> Messages.pausetooltip.equals(play.getToolTipText())
				&& SelfTestApp.waitFor(() -> player.currentIndex == 2, 10));
		press(play);
		// The inner waitFor has to time out: it returns false after 1 second only if the frame
		// stayed at 2 while paused.
		app.check("pause holds the frame", () -> Messages.playtooltip.equals(play.getToolTipText()) && spinner.isEnabled()
				&& !SelfTestApp.waitFor(() -> player.currentIndex != 2, 1));
		press(play);
		// Reaching frame 3 with the tool tip back on play shows that playback stopped by itself at
		// the end.
		app.check("play goes on to the last frame and stops there", () -> SelfTestApp.waitFor(
				() -> player.currentIndex == 3 && Messages.playtooltip.equals(play.getToolTipText()), 10));

		step(spinner, 2);
		app.check("the frame spinner steps back a frame", () -> player.currentIndex == 2);
		step(spinner, 3);
		app.check("and on to the next", () -> player.currentIndex == 3);

		// Going back to frame 1 puts the marker at the left end of the time line, where the drag
		// starts at x 5.
		step(spinner, 1);
		// The drag is a DragDetect, a MouseMove and a MouseUp, all at y 15. Releasing at x 185
		// must land on frame 2, and both the player and the spinner must show it.
		mouse(timeLine, SWT.DragDetect, 5);
		mouse(timeLine, SWT.MouseMove, 185);
		mouse(timeLine, SWT.MouseUp, 185);
		app.check("dragging the marker to the middle of the time line shows the middle frame",
				() -> player.currentIndex == 2 && spinner.getSelection() == 2);

		File mpeg = exportThroughWizard(export, Messages.mpegLabel, null);
		// The file is written after Finish, so the check polls until the file starts with these
		// four bytes. A missing file reads as empty and fails that poll.
		app.check("the clip exports to MPEG", () -> SelfTestApp.waitFor(() -> startsWith(mpeg, new byte[] { 0, 0, 1, (byte) 0xba }), 30));
		File image = exportThroughWizard(export, Messages.currentImageLabel, null);
		// ImageData decodes the written file again, and its width must be 32 pixels.
		app.check("the current image exports to a JPEG of the frame", () -> SelfTestApp.waitFor(() -> image.length() > 0, 10)
				&& new ImageData(image.getPath()).width == 32);
		File audio = exportThroughWizard(export, Messages.audioLabel, null);
		// Two seconds at 8000 Hz is 16000 samples, so the last Ogg page's granule position is
		// 16000 only if both chunks went into one stream.
		app.check("the audio exports to one Ogg stream of both chunks, two seconds at 8000 Hz",
				() -> SelfTestApp.waitFor(() -> lastGranule(audio) == 16000, 10));
		for (String key : new String[] { IClipContainer.AVI_KEY, IClipContainer.SIGNED_AVI_KEY }) {
			File avi = exportAVI(key);
			app.check(key + " writes a Motion-JPEG AVI of the three frames", () -> SelfTestApp.waitFor(() -> {
				ByteBuffer riff = read(avi);
				// In RIFF the size at offset 4 counts every byte after the first 8, so size plus 8
				// must equal the file length. Offset 48 is read as the frame count and must be 3.
				// The marker string must appear in the signed file and be absent from the plain
				// one.
				return riff.limit() > 52 && riff.getInt(4) + 8 == riff.limit() && riff.getInt(48) == 3
						&& new String(riff.array(), StandardCharsets.ISO_8859_1).contains("nbsg") == key
								.equals(IClipContainer.SIGNED_AVI_KEY);
			}, 30));
		}

		// A one-element array, so the timer's lambda can report back; it is set when OK on the
		// error dialog is pressed.
		boolean[] refused = new boolean[1];
		pressWhenOpen(Messages.exportErrorTitle, "OK", refused);
		// The wizard's proposed path is replaced with one under /proc. The check then needs both
		// the error dialog and no file left behind.
		File unwritable = exportThroughWizard(export, Messages.mpegLabel, "/proc/clip.mpg");
		app.check("an export to a folder that cannot be written is refused",
				() -> SelfTestApp.waitFor(() -> refused[0], 30) && !unwritable.exists());
		shell.close();
	}

	/**
	 * Exports through the player's export button and its wizard, to the path the wizard makes for the
	 * format (in the home folder) or to the one given.
	 */
	private File exportThroughWizard(Button export, String format, String path) {
		// The poll fills target in, and it is read only after press returns. This relies on the
		// press running the wizard to its end within that call; otherwise null comes back.
		File[] target = new File[1];
		Runnable[] poll = new Runnable[1];
		// Re-arms itself every 100 ms, with no limit, until a visible shell carries the wizard's
		// title.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && Messages.exportclipwindowtitle.equals(shell.getText())) {
					Button radio = find(shell, Button.class, each -> format.equals(each.getText()));
					// Selecting a radio button in code does not clear the others, so every sibling
					// is set by hand and only the chosen format stays selected. Every sibling must
					// be a Button, or the cast fails.
					for (Control sibling : radio.getParent().getChildren()) {
						((Button) sibling).setSelection(sibling == radio);
					}
					radio.notifyListeners(SWT.Selection, new Event());
					// The file field is the Text holding a path separator, then the default file
					// name, then a dot: the wizard's proposed path.
					Text file = find(shell, Text.class, each -> each.getText().contains(File.separator + Messages.defaultFileName + "."));
					if (path != null) {
						file.setText(path);
					}
					target[0] = new File(file.getText());
					// Deleting any earlier file means the later checks see only what this export
					// writes.
					target[0].delete();
					SelfTestApp.findButton(shell, "Finish").notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		home.mkdirs();
		// Armed before the press, so the poll is already waiting when the wizard opens.
		display.timerExec(100, poll[0]);
		press(export);
		return target[0];
	}

	private File exportAVI(String key) throws Exception {
		File avi = new File(home, key + ".avi");
		avi.delete();
		// The seeded clip serves as both the clip and the cache loader, and the key maps to the
		// output path. The handler is called directly, with no command, trigger or application
		// context.
		ClipPlayerExample.AlertClip clip = ClipPlayerExample.seededClip();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(IClipContainer.CLIP_KEY, clip);
		parameters.put(ExportClipHandler.CACHELOADER_KEY, clip);
		parameters.put(key, avi.getPath());
		new ExportClipHandler().execute(new ExecutionEvent(null, parameters, null, null));
		return avi;
	}

	/**
	 * Presses one named button and records that it did. It polls every 100 ms, with no limit,
	 * until the title appears.
	 */
	private void pressWhenOpen(String title, String button, boolean[] pressed) {
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					SelfTestApp.findButton(shell, button).notifyListeners(SWT.Selection, new Event());
					pressed[0] = true;
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void step(Spinner spinner, int frame) {
		// setSelection fires no event, so a Selection follows to make the player move to that
		// frame.
		spinner.setSelection(frame);
		spinner.notifyListeners(SWT.Selection, new Event());
	}

	private static void mouse(Control control, int type, int x) {
		Event event = new Event();
		event.x = x;
		event.y = 15;
		control.notifyListeners(type, event);
	}

	private static ByteBuffer read(File file) {
		try {
			// Little-endian order matches the RIFF and Ogg fields. A missing or unreadable file
			// gives an empty buffer, so the checks fail and the polling goes on.
			return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		} catch (IOException e) {
			return ByteBuffer.allocate(0);
		}
	}

	private static boolean startsWith(File file, byte[] start) {
		ByteBuffer bytes = read(file);
		// Files shorter than the prefix are ruled out before slice is called, since slice would
		// throw on them.
		return bytes.limit() >= start.length && ByteBuffer.wrap(start).equals(bytes.slice(0, start.length));
	}

	/**
	 * @return the granule position of the file's last Ogg page, or -1 when it does not start as Ogg
	 */
	private static long lastGranule(File file) {
		ByteBuffer bytes = read(file);
		String text = new String(bytes.array(), StandardCharsets.ISO_8859_1);
		// An Ogg page header holds its 8-byte granule position at offset 6. Reading it from the
		// last page gives the stream's final sample count.
		return text.startsWith("OggS") ? bytes.getLong(text.lastIndexOf("OggS") + 6) : -1;
	}

	static <T> T find(Composite parent, Class<T> type, Predicate<T> test) {
		// Depth first: each control is tested before its children, so the first match in tree
		// order wins, and null comes back when none matches.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? find((Composite) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
