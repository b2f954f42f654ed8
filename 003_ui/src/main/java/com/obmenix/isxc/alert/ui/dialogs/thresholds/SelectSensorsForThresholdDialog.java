/*
 * A modal dialog lists sensors as checkable rows in a filterable tree and copies the checked ones
 * into a list the caller passed in. The tree shows four columns: parent device, monitored device,
 * current reading and sensor name. Tree selection and paint events keep the select-all checkbox
 * and the OK button in step with the checked rows. On OK, checked sensors whose class path the
 * thresholds service does not recognise must agree with each other. If they do not, an error is
 * shown, the output list is cleared and the dialog stays open. A null or empty sensor list
 * switches the title, message and help context to a no-sensors variant.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.sorters.NbSensorSorter;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.CheckboxFilteredTree;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to select a set of sensors
 * 
 */
public class SelectSensorsForThresholdDialog extends TitleAreaDialog {

  private final IDeviceService deviceService;
  private final IAlertThresholdsService thresholdsService;
  private TreeViewer sensorViewer;
  private Button selectAll;

  /**
   * Rows shown in the tree; when null or empty, configureShell and createDialogArea both use the
   * no-sensors texts.
   */
  private final List<NbSensor> allSensors;
  /**
   * Output list owned by the caller: okPressed appends checked sensors to it and clears it on a
   * validation error.
   */
  private final List<NbSensor> newNbSensorsList;
  /**
   * Passed as the only MessageFormat argument of the title text.
   */
  private final String thresholdType;

  public SelectSensorsForThresholdDialog(final Shell parentShell,
      final List<NbSensor> allSensors, final List<NbSensor> newSensorsList,
      final String thresholdType) {
    super(parentShell);
    // Keeps the parent's style bits and adds resizing and application modality.
    setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
    newNbSensorsList = newSensorsList;
    this.thresholdType = thresholdType;
    // Both services come from the running workbench, so the dialog can only be built while a
    // workbench exists.
    deviceService =
        (IDeviceService) PlatformUI.getWorkbench().getService(
            IDeviceService.class);
    thresholdsService =
        (IAlertThresholdsService) PlatformUI.getWorkbench().getService(
            IAlertThresholdsService.class);
    this.allSensors = allSensors;
  }

  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    if (allSensors != null && !allSensors.isEmpty()) {
      newShell.setText(MessageFormat.format(Messages.selectSensorsForThresholdTitle,
          new String[] {thresholdType}));
    }
    else {
      newShell.setText(Messages.noSensorsFound);
    }
  }

  @Override
  public void create() {
    super.create();
    // Fixed 725x600 size, then the shell is moved 10 pixels right and down from where super.create
    // placed it.
    getShell().setSize(725, 600);
    final Point p = getShell().getLocation();
    getShell().setLocation(p.x + 10, p.y + 10);
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    // Same test as configureShell, so the shell text, title area and help context always describe
    // the same case.
    if (allSensors != null && !allSensors.isEmpty()) {
      PlatformUI
          .getWorkbench()
          .getHelpSystem()
          .setHelp(parent,
              "com.obmenix.isxc.alert.ui.SelectSensorsForThresholdsDialogContextId"); //$NON-NLS-1$
      setHelpAvailable(true);
      this.setTitle(MessageFormat.format(Messages.selectSensorsForThresholdTitle,
          new String[] {thresholdType}));
      setMessage(Messages.selectSensorsForThresholdMessage);
    }
    else {
      PlatformUI
          .getWorkbench()
          .getHelpSystem()
          .setHelp(
              parent,
              "com.obmenix.isxc.alert.ui.SelectSensorsForThresholdsDialog_NoSensorsFound_ContextId"); //$NON-NLS-1$
      setHelpAvailable(true);
      this.setTitle(Messages.noSensorsFound);
      setMessage(Messages.noSensorsFoundMessage);
    }

    final Composite pageArea = new Composite(parent, SWT.NONE);
    pageArea.setLayout(new GridLayout(1, false));
    pageArea.setLayoutData(new GridData(GridData.FILL_BOTH));

    final CheckboxFilteredTree filteredTree =
        new CheckboxFilteredTree(pageArea, SWT.BORDER | SWT.V_SCROLL,
            new TreeViewerPatternFilter());
    sensorViewer = filteredTree.getViewer();
    sensorViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    sensorViewer.setContentProvider(new SensorContentProvider());
    sensorViewer.getTree().setLinesVisible(true);
    sensorViewer.getTree().setHeaderVisible(true);

    // Toggling a row's checkbox raises a selection event on the tree, so both the select-all box
    // and OK are recomputed here.
    sensorViewer.getTree().addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {}

      @Override
      public void widgetSelected(final SelectionEvent e) {
        syncSelectDeselectAll();
        enableButtons();
      }
    });

    // Also recomputed on every repaint, not only after selection events; selectAll and the OK
    // button exist by then, because painting happens after this method and the button bar are
    // built.
    sensorViewer.getTree().addPaintListener(new PaintListener() {

      @Override
      public void paintControl(final PaintEvent e) {
        syncSelectDeselectAll();
        enableButtons();
      }
    });

    // create Parent device column
    createColumn(Messages.parentDevice, 225, true, new ManagementDeviceLabelProvider());
    // create Monitored column
    createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
    // Readings are ordered by NbSensorSorter rather than by their label text.
    createColumn(Messages.sensorCurrentreadingColumnHeader, 150, false,
        new SensorValueLabelProvider(), new NbSensorSorter());
    createColumn(Messages.sensorName, 150, false, new SensorNameLabelProvider());

    // Input is set after the columns exist, so every row gets all four cells.
    sensorViewer.setInput(allSensors);

    selectAll = new Button(pageArea, SWT.CHECK);
    GridData d =
        new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
    selectAll.setLayoutData(d);
    selectAll.setText(Messages.selectAll);
    selectAll.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {}

      @Override
      public void widgetSelected(final SelectionEvent e) {
        // getItems returns the top-level rows present in the tree, which are all rows because the
        // content provider gives no children; rows removed by the filter text are not toggled.
        final TreeItem[] items = sensorViewer.getTree().getItems();
        for (int i = 0; i < items.length; i++) {
          items[i].setChecked(selectAll.getSelection());
        }
        enableButtons();
      }
    });

    return super.createDialogArea(parent);
  }

  /**
   * OK is enabled when at least one row is checked; with zero rows or none checked it stays
   * disabled.
   */
  private void enableButtons() {
    boolean shouldBeEnabled = false;
    final TreeItem[] items = sensorViewer.getTree().getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getChecked()) {
        shouldBeEnabled = true;
        break;
      }
    }

    // Runs on every paint, so setEnabled is only called when the state actually changes.
    if (getButton(IDialogConstants.OK_ID).getEnabled() != shouldBeEnabled) {
      getButton(IDialogConstants.OK_ID).setEnabled(shouldBeEnabled);
    }
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    super.createButtonsForButtonBar(parent);
    // Called after super has created the OK button, so getButton returns it; OK therefore starts
    // disabled until a row is checked.
    enableButtons();
  }

  /**
   * Default ordering compares the text the column's label provider gives.
   */
  protected void createColumn(final String title, final int width,
      final boolean sortBy, final ILabelProvider label) {
    createColumn(title, width, sortBy, label, new GenericTextSorter(label));
  }

  protected void createColumn(final String title, final int width,
      final boolean sortBy, final ILabelProvider label,
      final AbstractInvertableViewerSorter sorter) {
    final TreeViewerColumn tvc =
        new TreeViewerColumn(sensorViewer, SWT.LEFT);
    // The cast requires a CellLabelProvider; every provider passed in here extends
    // ColumnLabelProvider.
    tvc.setLabelProvider((CellLabelProvider) label);
    tvc.getColumn().setText(title);
    tvc.getColumn().setWidth(width);
    // Each column gets its own sort listener with a downward initial direction; only the parent
    // device column passes sortBy true, which makes it the initial sort column.
    final TreeSortSelectionListener listener =
        new TreeSortSelectionListener(sensorViewer, tvc.getColumn(), sorter,
            SWT.DOWN, false);
    if (sortBy) {
      listener.chooseColumnForSorting();
    }
  }

  @Override
  protected void okPressed() {
    boolean errorFound = false;
    final TreeItem[] treeItems =
        sensorViewer.getTree().getItems();
    // units, classpath and sensorEnum hold the values from the first checked sensor of an unknown
    // type, and later sensors are compared against them.
    String units = null;
    String classpath = null;
    String[] sensorEnum = null;
    for (int i = 0; i < treeItems.length; i++) {
      if (!errorFound && treeItems[i].getChecked()) {
        final NbSensor sensor = (NbSensor) treeItems[i].getData();

        // Sensors of a known type skip every check and are added directly.
        if (!thresholdsService.isKnownSensorType(sensor.getClassPath())) {
          // Sensors under the nbNumSensor class path must all share one class path and one units
          // id.
          if (sensor.getClassPath().startsWith("/nbSensor/nbNumSensor")) { //$NON-NLS-1$
            if (classpath == null) {
              classpath = sensor.getClassPath();
            }
            else {
              if (!classpath.equals(sensor.getClassPath())) {
                MessageDialog.openError(Display.getDefault()
                    .getActiveShell(), Messages.sensorTypeErrorTitle, Messages.sensorTypeErrorMsg);
                errorFound = true;
                // break leaves the outer loop before the add below, so the mismatching sensor is
                // never appended.
                break;
              }
            }

            if (units == null) {
              units = sensor.getUnitsId();
            }
            else {
              if (!units.equals(sensor.getUnitsId())) {
                MessageDialog.openError(Display.getDefault()
                    .getActiveShell(), Messages.sensorTypeErrorTitle, Messages.sensorTypeErrorMsg);
                errorFound = true;
                break;
              }
            }
          }
          else {
            // For other unknown types, every enum value of the first sensor must appear in each
            // later sensor's enum; e.g. first {A,B}: later {A,B,C} passes, later {A} fails because
            // B is missing.
            if (sensorEnum == null) {
              sensorEnum = sensor.getEnum();
            }
            else {
              final String[] sensorEnum2 = sensor.getEnum();
              for (final String enum1 : sensorEnum) {
                boolean foundEnum = false;
                for (final String enum2 : sensorEnum2) {
                  if (enum1.equals(enum2)) {
                    foundEnum = true;
                    break;
                  }
                }
                if (!foundEnum) {
                  errorFound = true;
                  MessageDialog.openError(Display.getDefault()
                      .getActiveShell(), Messages.sensorTypeErrorTitle, Messages.sensorTypeErrorMsg);
                  // This break only leaves the enum loop, so the sensor is still appended below,
                  // but the clear after the loop discards it.
                  break;
                }
              }
            }
          }
        }

        newNbSensorsList.add((NbSensor) treeItems[i].getData());
      }
    }
    // Only a clean pass closes the dialog with the OK return code.
    if (!errorFound) {
      super.okPressed();
    }
    else {
      // Empties the caller's list so no partial selection remains; the dialog stays open for the
      // user to change the checks.
      newNbSensorsList.clear();
    }
  }

  /*
   * Keeps the "select all" checkbox in sync with the checked state of the sensors.
   */
  private void syncSelectDeselectAll() {
    // Starts true and turns false at the first unchecked row; e.g. three rows with one unchecked
    // give false, and an empty tree also gives false.
    boolean foundSelectedItem = true;
    final TreeItem[] treeItems =
        sensorViewer.getTree().getItems();

    if (treeItems.length > 0) {
      for (int i = 0; i < treeItems.length; i++) {
        if (!treeItems[i].getChecked()) {
          foundSelectedItem = false;
          break;
        }
      }
    }
    else {
      foundSelectedItem = false;
    }

    selectAll.setSelection(foundSelectedItem);
  }

  /**
   * Content provider for list of NbSensors
   *
   */
  private static class SensorContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(final Object inputElement) {
      // Any List input becomes the flat row array; other input yields null.
      if (inputElement instanceof List) {
        return ((Collection<NbSensor>) inputElement).toArray(new NbSensor[((List<NbSensor>) inputElement).size()]);
      }
      else {
        return null;
      }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput,
        final Object newInput) {
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
      // Rows have no children, so the tree is a flat list.
      return null;
    }

    @Override
    public Object getParent(final Object element) {
      return null;
    }

    @Override
    public boolean hasChildren(final Object element) {
      return false;
    }
  }

  /**
   * Non-static so it can reach thresholdsService; the text stays empty when the service has no
   * units map for the sensor, and shows the not-available text when the display value is null or
   * empty.
   */
  private class SensorValueLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {
      String text = ""; //$NON-NLS-1$
      if (element instanceof NbSensor) {
        final NbSensor sensor = (NbSensor) element;
        final Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
        if (unitsMap != null) {
          text = sensor.getDisplayValue(unitsMap);
          if (text == null || text.isEmpty()) {
            text = Messages.notAvailable;
          }
        }
      }
      return text;
    }

  }

  private static class SensorNameLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {
      String text = ""; //$NON-NLS-1$
      if (element instanceof NbSensor) {
        final NbSensor sensor = (NbSensor) element;
        text = sensor.getLabel();
        // A non-empty port label is appended in parentheses, e.g. label Temp and port Port 1 give
        // "Temp (Port 1)".
        if (sensor.getPortLabel() != null && !sensor.getPortLabel().isEmpty()) {
          text += " (" + sensor.getPortLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      return text;
    }
  }

  /**
   * Label provider for the monitored device in a NbSensor row.
   */
  public class MonitoredDeviceLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {
      String text = ""; //$NON-NLS-1$
      if (element instanceof NbSensor) {
        final NbSensor sensor = (NbSensor) element;
        // Empty text when the service finds no device for the sensor's guid.
        Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
        if (device != null) {
          text = device.getLabel();
        }
      }
      return text;
    }
  }

  /**
   * Label provider for the management device in a NbSensor row.
   */
  public class ManagementDeviceLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {
      String text = ""; //$NON-NLS-1$
      if (element instanceof NbSensor) {
        final NbSensor sensor = (NbSensor) element;
        Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
        // When the sensor's device is not a Bot, it is replaced by its bot: the server when the
        // bot id equals the server id, otherwise the device map entry, which may be null and then
        // leaves the text empty.
        if (device != null && !(device instanceof Bot)) {
          if (deviceService.getServer().getId().equals(device.getBotId())) {
            device = deviceService.getServer();
          }
          else {
            device = deviceService.getDeviceMap().get(device.getBotId());
          }
        }
        if (device != null) {
          // The server's hostname gets the central-server name appended in parentheses; other
          // devices show just the hostname.
          if (deviceService.getServer().getId().equals(device.getId())) {
            text = DeviceHelper.getHostname(device) + " (" + Messages.infrastruxureCentral + ")"; //$NON-NLS-1$ //$NON-NLS-2$
          }
          else {
            text = DeviceHelper.getHostname(device);
          }
        }
      }
      return text;
    }
  }

}
