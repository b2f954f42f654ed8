/*
 * Runs each report on the Reports menu by firing its menu item's selection, reads the HTML file
 * the report handler writes, and pulls the table rows out with two regular expressions so the
 * checks can compare them with fixed lists. run first checks every report with no group chosen. It
 * then selects Rack A in the device group view and checks that the temperature report narrows to
 * that group and that the two UPS reports render an empty table. html finds the output file by the
 * report's position in the menu, so the menu order and the order of the inventory category's
 * report list must agree.
 */
package com.obmenix.isxc.client.selftest;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.cannedreports.handlers.RunBirtReportHandler;
import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;

/**
 * The snapshot reports, run from the Reports menu as a user runs them: each renders the rows the
 * stand-in server's devices and sensors give, for every group or for the groups selected.
 */
class SnapshotReportJobs {

	/**
	 * Lazy, so each match ends at the row's own closing tag; DOTALL lets a row span several lines.
	 */
	private static final Pattern	ROW		= Pattern.compile("<tr[^>]*>(.*?)</tr>", Pattern.DOTALL);
	/**
	 * A cell matches only when it holds nothing or one div of plain text, with optional whitespace
	 * around it; an empty cell leaves group 1 null, which table turns into an empty string. For
	 * example <td><div> 2.5 </div></td> gives 2.5 once trimmed.
	 */
	private static final Pattern	CELL	= Pattern.compile("<td[^>]*>\\s*(?:<div[^>]*>([^<]*)</div>)?\\s*</td>", Pattern.DOTALL);

	private final SelfTestApp		app;

	SnapshotReportJobs(SelfTestApp app) {
		this.app = app;
	}

	void run() throws Exception {
		// names strips the mnemonic ampersands, so the comparison is on the displayed labels and
		// in menu order.
		app.check("the Reports menu lists the five reports", () -> names(menu().getItems()).equals(List.of("Battery Age", "Environmental Humidity",
				"Environmental Temperature", "Inventory", "UPS Runtime")));
		app.check("Battery Age shows the age and replacement state of every UPS", () -> rows("Battery Age")
				.equals(List.of(List.of("UPS", "10.0.0.200", "rack-b-appliance", "UPS 1500", "2.5", "Not Needed"))));
		// Only column 0, the sensor label, is compared, so the values in the other cells may vary.
		app.check("Environmental Humidity shows every humidity sensor", () -> column(rows("Environmental Humidity"), 0)
				.equals(List.of("Rack A Appliance", "Rack A Pod 1", "Rack A Pod 2", "Rack B Appliance", "Rack B Pod",
						"Rack B Composite Sensors")));
		app.check("Environmental Temperature shows every temperature sensor but the batteries'", () -> column(
				rows("Environmental Temperature"), 0).equals(List.of("Rack A Appliance", "Rack A Pod 1", "Rack A Pod 2",
						"Rack B Appliance", "Rack B Pod", "Composite Sensors")));
		// Column 7 of each Inventory row is the cell compared with the device labels.
		app.check("Inventory shows every device but the base pods", () -> column(rows("Inventory"), 7).equals(List.of(
				"Rack A Appliance", "Rack A Pod 1", "Rack A Pod 2", "Composite Sensors", "Rack B UPS", "Rack B Appliance",
				"Rack B Composite Sensors")));
		app.check("UPS Runtime shows the runtime and replacement state of every UPS", () -> rows("UPS Runtime")
				.equals(List.of(List.of("UPS", "10.0.0.200", "rack-b-appliance", "UPS 1500", "30", "Not Needed"))));

		// setSelection alone notifies no listener, so a Selection event carrying the item is sent
		// by hand for the view to publish Rack A before the reports run again.
		IViewPart groupView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(DeviceGroupView.ID);
		Tree tree = (Tree) ((StructuredViewer) groupView.getSite().getSelectionProvider()).getControl();
		TreeItem rackA = SelfTestApp.find(tree.getItems(), "Rack A");
		tree.setSelection(rackA);
		Event click = new Event();
		click.item = rackA;
		tree.notifyListeners(SWT.Selection, click);
		// Each row is cut down to columns 0, 4 and 5 joined by spaces, so "Rack A Pod 2 75.2 °F"
		// also checks that a sensor keeps its own unit.
		app.check("with Rack A selected, Environmental Temperature shows the sensors of Rack A only", () -> rows(
				"Environmental Temperature").stream().map(row -> row.get(0) + " " + row.get(4) + " " + row.get(5)).toList()
				.equals(List.of("Rack A Appliance 22 °C", "Rack A Pod 1 21 °C", "Rack A Pod 2 75.2 °F",
						"Composite Sensors 22.5 °C")));
		app.check("with Rack A selected, which has no UPS, Battery Age and UPS Runtime show their title and an empty table "
				+ "without an error", () -> List.of("Battery Age", "UPS Runtime").stream().allMatch(name -> {
					// An empty table here means no row had two or more matching cells; the title
					// in the page and the missing error text show the report still rendered.
					String html = html(name);
					return !html.contains("have errors") && html.contains(name) && table(html).isEmpty();
				}));
	}

	/**
	 * SWT.Show is sent first so that listeners which fill the menu when it is shown have run
	 * before its items are read; null is returned when the menu bar has no Reports item.
	 */
	private static Menu menu() {
		for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
			if (item.getText().replace("&", "").equals("Reports")) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				return item.getMenu();
			}
		}
		return null;
	}

	/**
	 * Keeps menu order, which html relies on to turn a report name into an index.
	 */
	private static List<String> names(MenuItem[] items) {
		List<String> names = new ArrayList<String>();
		for (MenuItem item : items) {
			names.add(item.getText().replace("&", ""));
		}
		return names;
	}

	/**
	 * Runs the report from its menu item and returns the rows of its rendered table.
	 */
	private static List<List<String>> rows(String name) {
		List<List<String>> rows = table(html(name));
		// Printed with the SELFTEST prefix so the parsed rows appear in the console log that the
		// launching test prints.
		System.out.println("SELFTEST: " + name + " " + rows);
		return rows;
	}

	/**
	 * Runs the report from its menu item and returns the HTML it renders.
	 */
	private static String html(String name) {
		// The name's position in the menu is also its index in the inventory category's report
		// list; a name not on the menu gives -1, and the get on the list throws.
		MenuItem[] items = menu().getItems();
		int index = names(items).indexOf(name);
		File html = RunBirtReportHandler.getOutputFile(PlatformUI.getWorkbench().getService(IReportsModel.class)
				.getReportListByCategory("com.obmenix.isxc.cannedreports.isxcentral.reportCategoryInventory").get(index)
				.getReportType());
		// The old output is deleted first, so the file read below can only be what this run wrote;
		// the read follows at once, so the item's listener must have written the file before it
		// returns.
		html.delete();
		items[index].notifyListeners(SWT.Selection, new Event());
		try {
			return Files.readString(html.toPath());
		} catch (IOException e) {
			// Rethrown unchecked because rows and html are called inside the check lambdas.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the rows of the rendered table
	 */
	private static List<List<String>> table(String html) {
		// Rows with fewer than two matching cells are skipped, so a page without data rows gives
		// an empty list.
		List<List<String>> rows = new ArrayList<List<String>>();
		Matcher row = ROW.matcher(html);
		while (row.find()) {
			List<String> cells = new ArrayList<String>();
			for (Matcher cell = CELL.matcher(row.group(1)); cell.find();) {
				cells.add(cell.group(1) == null ? "" : cell.group(1).trim());
			}
			if (cells.size() > 1) {
				rows.add(cells);
			}
		}
		return rows;
	}

	/**
	 * A row with fewer than index + 1 cells makes get throw.
	 */
	private static List<String> column(List<List<String>> rows, int index) {
		return rows.stream().map(row -> row.get(index)).toList();
	}
}
