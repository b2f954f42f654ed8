/*
 * Example of the CWT list (024_cwt, a library nothing in the program calls): a CWTListViewer with a few
 * sensors, the alarming ones blinking, filtered by the pattern typed in the text field above it; it
 * prints the items it shows. From the repository root, after a build that assembled the product:
 *   java -cp "026_client/target/plugins/*" 024_cwt/example/CWTListExample.java
 * (on a machine without a screen: xvfb-run -a java ...). It runs until its window is closed.
 */
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.obmenix.isxc.ui.cwt.IBlink;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;
import com.obmenix.isxc.ui.cwt.viewers.MultipleLabelProvider;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;
import com.obmenix.isxc.ui.cwt.widgets.CWTListLayout;
import com.obmenix.isxc.ui.cwt.widgets.CWTPatternFilter;

public class CWTListExample {

	/**
	 * Half the blink period, so alarming items switch state every 500 ms.
	 */
	private static final int	BLINK_MILLIS	= 500;
	/**
	 * Shared by every Sensor; only the timer on the UI thread changes it, and only that thread
	 * reads it.
	 */
	private static boolean		blinkOn;

	/** An item of the list: blinks while it alarms. */
	record Sensor(String name, String reading, boolean alarm) implements IBlink {

		@Override
		public boolean isActive() {
			// An alarming sensor is active only in the half periods when blinkOn is set, so it
			// alternates, and a quiet sensor never is active.
			return alarm && blinkOn;
		}
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("CWT list");
		shell.setLayout(new GridLayout());
		// The search field above the list, whose text becomes the filter's pattern whenever it
		// changes.
		Text pattern = new Text(shell, SWT.BORDER | SWT.SEARCH);
		pattern.setMessage("filter");
		pattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		CWTListViewer viewer = new CWTListViewer(shell, SWT.NONE);
		CWTListLayout layout = new CWTListLayout(CWTListLayout.ORIENTATION_HORIZONTAL) {
		};
		// Each item's image area is 110 by 30 pixels.
		layout.setItemImageSize(new Point(110, 30));
		viewer.getList().setLayout(layout);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// the first label provider gives the tooltip and full text, the second the item's text
		MultipleLabelProvider labels = new MultipleLabelProvider();
		labels.addLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Sensor sensor = (Sensor) element;
				// Builds the full text, for example "Door A: Open (alarm)".
				return sensor.name() + ": " + sensor.reading() + (sensor.alarm() ? " (alarm)" : "");
			}
		});
		labels.addLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Sensor) element).name();
			}
		});
		viewer.setLabelProvider(labels);
		// The input is a List, which ArrayContentProvider turns into the viewer's elements.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		CWTPatternFilter filter = new CWTPatternFilter();
		viewer.addFilter(filter);
		// Two of the five sensors alarm, Door A and Temp B, so those two blink.
		viewer.setInput(List.of(new Sensor("Temp A", "24.5 C", false), new Sensor("Humidity A", "41 %", false),
				new Sensor("Door A", "Open", true), new Sensor("Temp B", "33.0 C", true), new Sensor("Airflow B", "120 m/min", false)));
		// Reports the list as it is shown before anything is typed.
		print(viewer, "");
		pattern.addModifyListener(e -> {
			// The order matters: the pattern is set before refresh reapplies the filters, and
			// print reads the items only after that refresh.
			filter.setPattern(pattern.getText());
			viewer.refresh();
			print(viewer, pattern.getText());
		});

		Runnable blink = new Runnable() {
			@Override
			public void run() {
				// Once the list's control is disposed the timer is not scheduled again, so
				// blinking stops when the window closes.
				if (!viewer.getControl().isDisposed()) {
					// Flips before the loop, so every item's blink call in this tick sees the same
					// value.
					blinkOn = !blinkOn;
					for (CWTListItem item : viewer.getItems()) {
						item.blink();
					}
					// timerExec runs the runnable only once, so it schedules itself again.
					display.timerExec(BLINK_MILLIS, this);
				}
			}
		};
		// The first tick comes 500 ms after start.
		display.timerExec(BLINK_MILLIS, blink);
		shell.setSize(640, 420);
		shell.open();
		// Dispatches events while any are waiting and sleeps otherwise, until the window is
		// closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The display is disposed only after the shell is gone.
		display.dispose();
	}

	private static void print(CWTListViewer viewer, String pattern) {
		List<String> shown = new ArrayList<String>();
		for (CWTListItem item : viewer.getItems()) {
			// Each item's data is the Sensor it shows, so the cast holds, and alarming sensors are
			// marked.
			shown.add(item.getText() + (((Sensor) item.getData()).alarm() ? " (blinking)" : ""));
		}
		System.out.println("filter \"" + pattern + "\": " + shown);
	}
}
