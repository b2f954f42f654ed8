/*
 * Shows a dialog that lists the sensor types of the given devices in a tree, grouped under the
 * filter each type belongs to, and lets the user pick one type. createDialogArea asks the
 * workbench's IDeviceSensorService for the devices' types and passes them to
 * constructSensorFilterModel, which builds the filter-to-types map. That map feeds the content
 * provider, and its key set is the viewer input. okPressed reads the tree selection into
 * selectedSensorType, which callers read through getSelectedSensorType after the dialog closes.
 */
package com.obmenix.isxc.maps.ui.internal.dialogs;

import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.contentproviders.SensorTypesContentProvider;
import com.obmenix.isxc.maps.ui.internal.sorters.SensorNameSorter;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.SensorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SelectSensorTypeDialog extends TitleAreaDialog {

    /**
     * Devices whose sensor types are offered; may be null or empty, in which case the tree starts
     * empty.
     */
    private final List<Device> selectedDeviceList;
    private TreeViewer selectedSensorTypesViewer;
    /**
     * Filter nodes mapped to the deduplicated sensor types under them; the content provider and
     * the viewer input share this one map instance.
     */
    private Map<SensorTypeFilter.IFilter, Collection<SensorType>> selectedDeviceSensorFiltersAndTypes;
    /**
     * Stays null unless OK is pressed while a SensorType leaf, not a filter node, is selected.
     */
    private SensorType selectedSensorType;

    public SelectSensorTypeDialog(final Shell parentShell, final List<Device> selectedDeviceList) {
        super(parentShell);
        this.selectedDeviceList = selectedDeviceList;
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.chooseSensorTypeDialogTitle);
        setMessage(Messages.chooseSensorTypeDialogMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.chooseSensorTypeDialogTitle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(final Composite parent) {

        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.device.ui.MapSensorSettingsDialogContextId"); //$NON-NLS-1$
        setHelpAvailable(true);

        final Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(1, true));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
                .getService(IDeviceSensorService.class);
        // With no devices the service is not queried at all, and an empty map gives an empty tree.
        if (selectedDeviceList != null && !selectedDeviceList.isEmpty()) {
            final Collection<SensorType> selectedTypes = sensorService.getSensorTypes(selectedDeviceList);
            selectedDeviceSensorFiltersAndTypes = constructSensorFilterModel(selectedTypes);
        } else {
            selectedDeviceSensorFiltersAndTypes = new HashMap<SensorTypeFilter.IFilter, Collection<SensorType>>();
        }

        selectedSensorTypesViewer = new TreeViewer(content, SWT.BORDER | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 300;
        selectedSensorTypesViewer.getTree().setLayoutData(gd);
        selectedSensorTypesViewer.setContentProvider(new SensorTypesContentProvider(selectedDeviceSensorFiltersAndTypes));
        selectedSensorTypesViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                // Tree rows are either filter nodes (top level) or sensor types (children), so
                // both are labelled by their own getLabel.
                if (element instanceof IFilter) {
                    final IFilter filter = (IFilter) element;
                    return filter.getLabel();
                } else if (element instanceof SensorType) {
                    final SensorType sensorType = (SensorType) element;
                    return sensorType.getLabel();
                }
                return super.getText(element);
            }
        });
        selectedSensorTypesViewer.setSorter(new SensorNameSorter());
        // Only the filter keys are the input; the content provider supplies each filter's types as
        // children from the shared map.
        selectedSensorTypesViewer.setInput(selectedDeviceSensorFiltersAndTypes.keySet());
        selectedSensorTypesViewer.getSorter()
                .sort(selectedSensorTypesViewer, selectedSensorTypesViewer.getVisibleExpandedElements());
        return content;

    }

    /**
     * Construct the inter relationship of device sensor types and filter for those sensor types.
     */
    private Map<SensorTypeFilter.IFilter, Collection<SensorType>> constructSensorFilterModel(
            final Collection<SensorType> sensorTypes) {
        final Map<SensorTypeFilter.IFilter, Collection<SensorType>> result = new HashMap<SensorTypeFilter.IFilter, Collection<SensorType>>();
        // A null collection yields an empty map rather than an exception.
        if (sensorTypes != null) {
            final Map<String, SensorType> allTypes = new HashMap<String, SensorType>();
            for (final SensorType sensorType : sensorTypes) {
                // External sensor types are left out of the tree entirely.
                if (!sensorType.isExternal()) {
                    // Types are deduplicated by label concatenated with class path, first one seen
                    // wins; e.g. two devices both reporting label "Temp" with the same class path
                    // produce a single "Temp" entry.
                    final String id = sensorType.getLabel() + sensorType.getClassPath();
                    if (allTypes.get(id) == null) {
                        allTypes.put(id, sensorType);
                    }
                }
            }
            final Collection<SensorType> values = allTypes.values();
            for (final SensorType type : values) {
                // Types for which SensorTypeFilter returns no filter are dropped, since the tree
                // has no parent node to show them under.
                final IFilter filter = SensorTypeFilter.getFilter(type);
                if (filter != null) {
                    if (result.get(filter) != null) {
                        final Collection<SensorType> collection = result.get(filter);
                        collection.add(type);
                    } else {
                        final List<SensorType> sensorTypeList = new ArrayList<SensorType>();
                        sensorTypeList.add(type);
                        result.put(filter, sensorTypeList);
                    }
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okPressed() {
        // The selection must be read before super.okPressed closes the dialog, after which the
        // tree widgets are gone; selecting a filter node leaves selectedSensorType unchanged.
        if (!selectedSensorTypesViewer.getSelection().isEmpty()
                && ((StructuredSelection) selectedSensorTypesViewer.getSelection()).getFirstElement() instanceof SensorType) {
            selectedSensorType = (SensorType) ((StructuredSelection) selectedSensorTypesViewer.getSelection())
                    .getFirstElement();
        }
        super.okPressed();
    }

    public SensorType getSelectedSensorType() {
        return selectedSensorType;
    }

}
