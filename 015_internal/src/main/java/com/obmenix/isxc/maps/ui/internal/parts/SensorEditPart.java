/*
 * Shows one sensor as an icon on a custom map, as a GEF edit part with a draw2d label, and keeps
 * that icon in step with map and custom property changes. setModel records the pod and sensor ids.
 * getModel and updateVisuals then look the sensor up again from the sensor service on every call,
 * rather than keeping the object. createFigure builds the label and its tooltip panel,
 * refreshVisuals places the label at the location the map stores under the "podId;sensorId" key,
 * and updateVisuals fills in the label text, value, icon and severity. activate registers the two
 * inner listeners and the tooltip mouse listener, and deactivate removes the same instances before
 * the superclass shuts down.
 */
package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.customproperties.ui.columns.CustomPropertyColumn;
import com.obmenix.isxc.customproperties.ui.columns.ICustomPropertyColumnLabelProvider;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.figures.CustomDeviceLabel;
import com.obmenix.isxc.maps.ui.internal.utils.SensorMapTooltipMouseMotionListener;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.map.CustomMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SensorEditPart extends BaseEditPart {

    /**
     * Both ids are set only by setModel with a Sensor and stay null until then; refreshVisuals
     * does nothing while sensorId is null.
     */
    private String sensorId;
    private String deviceId;

    private CustomPropertyChangedListener customPropertyListener;

    private final ICustomMapObservable map;
    /**
     * Each Sensor passed to setModel is appended in call order, so repeated calls add entries
     * rather than replace one.
     */
    private final List<Sensor> deviceList = new ArrayList<Sensor>(1);
    /**
     * Created in createFigure, so it stays null until the figure exists; activate and deactivate
     * check for that before touching the figure.
     */
    private SensorMapTooltipMouseMotionListener sensorTooltipListener;
    private SensorConfigurationListener sensorConfigurationListener;

    /**
     * sensor service for querying sensors in this edit part
     */
    private final ISensorService sensorService;

    /**
     * severity service
     */
    private final ISeverityHelperService severityService;

    /**
     * sensorHelperService service
     */
    private final ISensorHelperService sensorHelperService;

    /**
     * Service providing access to the configured custom properties.
     */
    private final ICustomPropertyService customPropertyService;

    /**
     * The view service, used to get the list of available view columns.
     */
    private final IDeviceViewService deviceViewService;

    /**
     * Identifier for the Devices View label column.
     */
    private static final String LABEL_COLUMN_ID = "com.obmenix.isxc.device.ui.devicelabelcolumn";

    /**
     * Identified for the Devices View location column.
     */
    private static final String LOCATION_COLUMN_ID = "com.obmenix.isxc.device.ui.locationcolumn";

    /**
     * Edit part for sensors
     * 
     * @param map
     *            custom map figure
     */

    public SensorEditPart(ICustomMapObservable map) {
        // Each service is fetched once from the running workbench at construction, so the
        // workbench must already be up when the part is created.
        super(map);
        this.map = map;
        this.sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
        this.severityService = (ISeverityHelperService) PlatformUI.getWorkbench()
                .getService(ISeverityHelperService.class);
        this.sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench()
                .getService(ISensorHelperService.class);
        this.customPropertyService = (ICustomPropertyService) PlatformUI.getWorkbench().getService(
                ICustomPropertyService.class);
        this.deviceViewService = (IDeviceViewService) PlatformUI.getWorkbench().getService(IDeviceViewService.class);
    }

    @Override
    public void activate() {
        super.activate();
        // Assigning the field inside the call keeps a reference to the registered instance, so
        // deactivate can remove exactly that listener.
        map.addSensorConfigurationChangedListener(sensorConfigurationListener = new SensorConfigurationListener());
        customPropertyService.addCustomPropertyListener(customPropertyListener = new CustomPropertyChangedListener());
        if (getFigure() != null && sensorTooltipListener != null) {
            getFigure().addMouseMotionListener(sensorTooltipListener);
        }
    }
    
    @Override
    public void deactivate() {
        // The listeners are removed before super.deactivate, which mirrors the order in activate.
        map.removeSensorConfigurationChangedListener(sensorConfigurationListener);
        customPropertyService.removeCustomPropertyListener(customPropertyListener);
        if (getFigure() != null && sensorTooltipListener != null) {
            getFigure().removeMouseMotionListener(sensorTooltipListener);
        }
        super.deactivate();
    }

    @Override
    public Object getModel() {
        // Uses both ids, so the result is whatever the service currently holds for this pod and
        // sensor rather than the object first passed to setModel.
        return sensorService.getSensor(sensorId, deviceId);
    }

    /**
     * @return the id of the sensor that is held by this edit part
     */
    public String getSensorId() {
        return sensorId;
    }

    /**
     * @return the id of the pod that is held by this edit part
     */
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getModelId() {
        // For example, deviceId "pod1" and sensorId "temp" give "pod1;temp". That key is used to
        // look up the map location and the per-icon label overrides.
        return deviceId + ";" + sensorId;
    }

    @Override
    public void setModel(Object model) {
        // add model to list of known models
        if (model instanceof Sensor) {
            // A model that is not a Sensor leaves the ids unchanged but is still handed to the
            // superclass.
            this.deviceList.add((Sensor) model);
            this.sensorId = ((Sensor) model).getId();
            this.deviceId = ((Sensor) model).getPodId();
        }
        super.setModel(model);
    }

    @Override
    protected IFigure createFigure() {
        CustomDeviceLabel label = new CustomDeviceLabel();
        label.setOpaque(false);

        // setup tooltip
        Panel page = new Panel();
        // The tooltip panel has a 3-pixel left and right border and a two-column grid of unequal
        // widths with no margins. Because the grid observes visibility, hidden children take no
        // space.
        page.setBorder(new MarginBorder(0, 3, 0, 3));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.setObserveVisibility(true);
        page.setLayoutManager(gridLayout);

        // The listener gets the panel and the sensor looked up through getModel, and fills the
        // panel as the mouse moves over the figure.
        sensorTooltipListener = new SensorMapTooltipMouseMotionListener(page, (Sensor) getModel());
        label.setToolTip(page);

        // The new label is passed directly, because the part's figure is not yet assigned while
        // createFigure runs.
        updateVisuals(label);
        return label;
    }

    @Override
    protected void createEditPolicies() {
    }

    @Override
    protected void refreshVisuals() {
        // Nothing can be placed until setModel has supplied the ids.
        if ((map != null) && (sensorId != null)) {
            Point point = map.getLocation(getModelId());
            // If the map stores no location for this key, the figure keeps its current bounds.
            if (point != null) {
                // For example, a stored point (40, 60) with 32-by-32 icons gives the bounds (40,
                // 60, 32, 32). The same rectangle is set on the figure and used as the layout
                // constraint, so the parent's layout keeps the icon there.
                Rectangle bounds = new Rectangle(point.x, point.y, map.getIconWidth(), map.getIconHeight());
                IFigure figure = getFigure();
                figure.setBounds(bounds);
                updateVisuals((CustomDeviceLabel) getFigure());
                ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
            }
        }
    }

    @Override
    public void updateVisuals(IFigure figure) {
        // The argument is ignored; this part always updates its own figure.
        updateVisuals((CustomDeviceLabel) getFigure());
    }

    /**
     * Update the visuals.
     * 
     * @param label
     *            the label to update
     */
    public void updateVisuals(CustomDeviceLabel label) {
        // The lookup uses only the sensor id, unlike getModel. When no sensor is found, the label
        // is left as it was.
        Sensor sensor = sensorService.getSensor(sensorId);

        if (sensor != null) {
            label.setLabel(getSensorLabel(sensor), this.map.getMap().getShowLabels());

            label.setIsVerticalText(!(this.map.getMap().isLabelHorizontal()));

            // update the label of the sensor based on current formatting and status
            if (severityService.isInitializing(sensor.getSeverity())) {
                // While the severity says the sensor is initializing, the fixed init message is
                // shown in place of a value.
                label.setSensorLabel(Messages.init, true);
            } else {
                // The units service is fetched on each update. The user's format request and the
                // calculation context decide how the raw value is turned into display text.
                IUnitsService unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);

                // Need to get the user settings.
                UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensor);
                SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensor);
                
                String text = sensor.getDisplayValue(unitsService.getSensorValueCalculator(), null, cc, ufr);
                label.setSensorLabel(text, true);
            }

            // update the image
            Image image = sensorHelperService.getImage(sensor, null, this.map.getIsLargeIcons());
            // The base image from the helper service is then decorated for the severity and class
            // path, at the icon size the map currently uses.
            image = decorateContainer(image, this.map.getIsLargeIcons(), sensor.getSeverity(), false, sensor.getClassPath());
            label.setIcon(image);

            label.setSeverity(sensor.getSeverity());
            label.setIsLargeIcons(this.map.getIsLargeIcons());
        }
    }

    /**
     * Determine the label that should be shown for this sensor. 
     * 
     * @param sensor Sensor
     * @return Label String
     */
    private String getSensorLabel(Sensor sensor) {

        // Stays empty when the chosen id matches no usable column and neither the label nor the
        // location column id.
        String result = "";

        // First check for custom labels
        String iconLabelId = this.map.getIconLabelId(); // default label
        // A per-icon override stored under this part's model id takes precedence over the map-wide
        // label id.
        Map<String, String> customLabels = this.map.getSpecificLabels();
        if (customLabels != null && customLabels.get(getModelId()) != null) {
            iconLabelId = customLabels.get(getModelId());
        }

        // A null or empty id falls back to the label column, which gives the sensor name.
        if (iconLabelId == null || iconLabelId.isEmpty()) {
            iconLabelId = LABEL_COLUMN_ID;
        }

        // Check potential devices view columns
        IDevicesViewColumn iDevicesViewColumn = this.deviceViewService.getIdToDeviceViewColumnMap().get(iconLabelId);

        // A devices-view column is used only when its label provider is an
        // ICustomPropertyColumnLabelProvider. For any other id, the code compares it with the
        // label and location column ids.
        if (iDevicesViewColumn != null
                && (iDevicesViewColumn.getColumnLabelProvider() instanceof ICustomPropertyColumnLabelProvider)) {
            // Get the label using the Devices View
            result = iDevicesViewColumn.getColumnLabelProvider().getText(sensor);
        } else if (iconLabelId.equals(LABEL_COLUMN_ID)) { // Else use the default for the sensor
            result = sensorHelperService.getSensorName(sensor);
        } else if (iconLabelId.equals(LOCATION_COLUMN_ID)) {
            result = sensorHelperService.getSensorLocation(sensor);
        }

        return result;
    }

    @Override
    protected List getModelChildren() {
        // A sensor icon has no child edit parts.
        return Collections.EMPTY_LIST;
    }

    private class SensorConfigurationListener implements ISensorConfigurationChangedListener {

        @Override
        public void sensorConfigurationChanged(CustomMap map) {
            // Map has been configured so refresh the visuals
            refreshVisuals();
        }

        @Override
        public void sensorConfigurationChanged(String podId, CustomMap map) {
            // Refresh only when the change concerns this edit part
            if (deviceId.equals(podId)) {
                refreshVisuals();
            }
        }

    }

    /**
     * Listens for changes made to a custom property.
     */
    private class CustomPropertyChangedListener implements ICustomPropertyListener {

        @Override
        public void customPropertiesAdded(Collection<CustomProperty> customProperties) {
            // Additions, removals and updates are all handled the same way, because any of them
            // can change a custom property label.
            update(customProperties);
        }

        @Override
        public void customPropertiesRemoved(Collection<CustomProperty> customProperties) {
            update(customProperties);
        }

        @Override
        public void customPropertiesUpdated(Collection<CustomProperty> customProperties) {
            update(customProperties);
        }

        /**
         * Force the sensor to update its visual elements.
         * 
         * @param properties
         *            The properties that changed.
         */
        private void update(Collection<CustomProperty> properties) {

            // Set when at least one changed property belongs to this sensor.
            boolean update = false;

            // Nothing is refreshed unless the map shows labels and has a map-wide label id. Only
            // that id is checked against the devices-view columns.
            if (map.getLabelsEnabled() && map.getIconLabelId() != null) {
                IDevicesViewColumn iDevicesViewColumn = deviceViewService.getIdToDeviceViewColumnMap().get(
                        map.getIconLabelId());

                if (iDevicesViewColumn != null && iDevicesViewColumn instanceof CustomPropertyColumn) {

                    for (CustomProperty customProperty : properties) {
                        // The first property whose associated var id equals this sensor's id is
                        // enough to trigger a refresh; the loop stops there.
                        if (customProperty.getAssociatedVarId().equals(sensorId)) {
                            update = true;
                            break;
                        }
                    }
                }
            }

            if (update) {

                // asyncExec runs refreshVisuals later on the display thread, where figure changes
                // must happen, whichever thread delivered the property event.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        refreshVisuals();
                    }
                });

            }
        }

    }

}
