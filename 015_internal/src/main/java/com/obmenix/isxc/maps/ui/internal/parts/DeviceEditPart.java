/*
 * Shows one device as an icon-and-label figure on a custom map, with a tooltip panel covering the
 * device and, for a bot, its child devices. setModel records the device id and fills the device
 * list, createFigure builds the label and the tooltip listener from that list, and refreshVisuals
 * places the figure at the location the map stores for the id and redraws it. activate registers a
 * sensor configuration listener, a custom property listener and the tooltip mouse listener, and
 * deactivate removes the same instances. The device itself is looked up by id on each use rather
 * than held.
 */
package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.customproperties.ui.columns.CustomPropertyColumn;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.figures.CustomDeviceLabel;
import com.obmenix.isxc.maps.ui.internal.utils.DeviceMapTooltipMouseMotionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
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

/**
 * Edit part for devices placed on a map
 */
public class DeviceEditPart extends BaseEditPart 
{
	/**
	 * Set in setModel; refreshVisuals and updateVisuals do nothing useful while it is null, and
	 * both listeners compare incoming ids against it.
	 */
	private String deviceId;
	private final ICustomMapObservable map;

	/**
	 * Holds the device and, for a bot, its children, and is handed to the tooltip listener;
	 * capacity 1 fits the plain device case.
	 */
	private final List<Device> deviceList = new ArrayList<Device>(1);

	/**
	 * Built in createFigure, so it is null until the figure exists; activate and deactivate attach
	 * and detach it on the figure.
	 */
	private DeviceMapTooltipMouseMotionListener deviceTooltipListener;
	/**
	 * Kept in a field so deactivate unregisters exactly the instance activate registered.
	 */
	private SensorConfigurationListener sensorConfigurationListener;

	private final IDeviceService deviceService;
	private final IUnitsService unitsService;
	private final ISeverityHelperService severityService;
	private final IDeviceHelperService deviceHelperService;
	private final ICustomPropertyService customPropertyService;
	private final IDeviceViewService deviceViewService;

	private CustomPropertyChangedListener customPropertyListener;

	/**
	 * Resolves all six workbench services once per part; the map is passed to the base class and
	 * also kept here for direct use.
	 */
	public DeviceEditPart(ICustomMapObservable map) 
	{
		super(map);
		this.map = map;
		this.deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(
				IDeviceService.class);
		this.unitsService = (IUnitsService)PlatformUI.getWorkbench().getService(
				IUnitsService.class);
		this.severityService = (ISeverityHelperService)PlatformUI.getWorkbench().getService(
				ISeverityHelperService.class);
		this.deviceHelperService = (IDeviceHelperService)PlatformUI.getWorkbench().getService(
				IDeviceHelperService.class);
		this.customPropertyService = (ICustomPropertyService) PlatformUI.getWorkbench().getService(
				ICustomPropertyService.class); 
		this.deviceViewService = (IDeviceViewService)PlatformUI.getWorkbench().getService(
				IDeviceViewService.class);
	}

	@Override
	public void activate() 
	{
		super.activate();
		// New listeners are created on each activate and stored before registration, so a later
		// deactivate removes the matching ones.
		map.addSensorConfigurationChangedListener(sensorConfigurationListener = new SensorConfigurationListener());
		customPropertyService.addCustomPropertyListener(customPropertyListener = new CustomPropertyChangedListener());
		if (getFigure() != null) 
		{
			getFigure().addMouseMotionListener(deviceTooltipListener);
		}
	}

	@Override
	public void deactivate() 
	{
		map.removeSensorConfigurationChangedListener(sensorConfigurationListener);
		customPropertyService.removeCustomPropertyListener(customPropertyListener);
		if (getFigure() != null) 
		{
			getFigure().removeMouseMotionListener(deviceTooltipListener);
		}
		// The base deactivate runs only after this part's listeners are detached.
		super.deactivate();
	}

	@Override
	public Object getModel() 
	{
		// Fetched from the device service on every call, so it reflects current device state
		// rather than the object given to setModel.
		return deviceService.getDevice(getModelId());
	}

	@Override
	public void setModel(Object model) 
	{
		// Models that are not devices go straight to the base class and leave deviceId unset.
		if (model instanceof Device) 
		{
			deviceList.add((Device) model);
			if (model instanceof Bot) {
				// A bot's children follow it in the list so the tooltip can cover them too.
				deviceList.addAll(deviceService.getChildren((Bot)model));
			}

			deviceId = ((Device) model).getId();
		}

		super.setModel(model);
	}

	@Override
	protected IFigure createFigure() 
	{
		CustomDeviceLabel label = new CustomDeviceLabel();
		label.setOpaque(false);

		final Panel page = new Panel();
		page.setBorder(new MarginBorder(0, 3, 0, 3));

		// Two columns of unequal width; observing visibility lets hidden children take no space in
		// the tooltip.
		GridLayout layoutGrid = new GridLayout(2, false);
		layoutGrid.marginWidth = 0; layoutGrid.marginHeight = 0;
		layoutGrid.verticalSpacing=0;
		layoutGrid.setObserveVisibility(true);
		page.setLayoutManager(layoutGrid);

		// The listener gets the tooltip panel, the sensor value calculator, the device list and
		// the current device.
		deviceTooltipListener = new DeviceMapTooltipMouseMotionListener(page, unitsService.getSensorValueCalculator(), deviceList, (Device) getModel());
		label.setToolTip(page);

		// The label is filled before it is returned, so it never appears empty on first display.
		updateVisuals(label);
		return label;
	}

	@Override
	protected void createEditPolicies() 
	{

	}

	@Override
	protected void refreshVisuals() 
	{
		// Example: a stored location of (40,25) with 32x32 icons gives bounds (40,25,32,32),
		// applied to the figure and as the parent's layout constraint; if the map has no location
		// for the id, the figure is left unchanged.
		if (map != null && deviceId != null) 
		{
			Point point = map.getLocation(deviceId);
			if (point != null) 
			{
				Rectangle bounds = new Rectangle(point.x, point.y, map.getIconWidth(), map.getIconHeight());
				IFigure figure = getFigure();
				figure.setBounds(bounds);
				updateVisuals((CustomDeviceLabel) getFigure());

				((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
			}
		}
	}

	/**
	 * Update visuals
	 */
	@Override
	public void updateVisuals(IFigure figure) 
	{
		// The argument is ignored; this part's own figure is always the one redrawn.
		updateVisuals((CustomDeviceLabel)getFigure());
	}

	public void updateVisuals(CustomDeviceLabel label) 
	{
		// If the device service no longer knows the id, the label keeps its previous contents.
		Device device = deviceService.getDevice(deviceId);

		if (device != null) 
		{
			label.setLabel(getDeviceLabel(device), map.getMap().getShowLabels());
			label.setIsVerticalText(! map.getMap().isLabelHorizontal() );
			
			// An initializing severity always shows the init text, a virtual device always shows
			// its sensor text, and any other device shows it only if the map's show-sensor-labels
			// setting allows.
			if(severityService.isInitializing(device.getSeverity())){
				label.setSensorLabel(Messages.init, true);
			} else if(deviceHelperService.isVirtualDevice(device)) {
				label.setSensorLabel(map.getSensorText(deviceId), true);
			} else {
				label.setSensorLabel(map.getSensorText(deviceId), map.getMap().getShowSensorLabels(false));
			}

			Image image = deviceHelperService.getImage(device, null, map.getIsLargeIcons());
			// The base image is decorated with the device's severity, maintenance mode and type
			// before it becomes the icon.
			Image decoratedImage = decorateContainer(image, map.getIsLargeIcons(), device.getSeverity(), device.getMaintenanceMode(), device.getType());
			
			label.setIcon(decoratedImage);
			label.setSeverity(device.getSeverity());
			label.setIsLargeIcons(map.getIsLargeIcons());
		}
	}
	
	/**
	 * Text of the label column chosen for this device, or of the default label column
	 */
	private String getDeviceLabel(Device device)
	{		
		// A per-device label id from the map's specific labels beats the map-wide icon label id,
		// and a null or empty result falls back to the default label column id.
		String deviceLabel = "";
		String theLabelId = map.getIconLabelId();
		Map<String, String> specificLables = map.getSpecificLabels();
		if (specificLables != null) {
			if (specificLables.get(getModelId()) != null)
				theLabelId = specificLables.get(getModelId());
		}
		if (theLabelId == null || theLabelId.isEmpty())
		{
			theLabelId = "com.obmenix.isxc.device.ui.devicelabelcolumn";
		}
		
		IDevicesViewColumn column = (IDevicesViewColumn) deviceViewService.getIdToDeviceViewColumnMap().get(theLabelId);
		
		// Fall back to the default label column if the label column can't be found
		if(column == null || column.getColumnLabelProvider() == null)
		{
			column = (IDevicesViewColumn) deviceViewService.getIdToDeviceViewColumnMap().get("com.obmenix.isxc.device.ui.devicelabelcolumn");
			deviceLabel = column.getColumnLabelProvider().getText(device);
		}
		else
		{
			deviceLabel = column.getColumnLabelProvider().getText(device);
		}
	
		return deviceLabel;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List getModelChildren()
	{
		// Device parts have no child edit parts.
		return Collections.emptyList();
	}

	// ------------------------------------------
	// INTERNAL CLASSES
	// ------------------------------------------

	private class SensorConfigurationListener implements ISensorConfigurationChangedListener 
	{
		@Override
		public void sensorConfigurationChanged(CustomMap model) 
		{
			// A map-wide configuration change redraws every device part listening on this map.
			refreshVisuals();
		}

		@Override
		public void sensorConfigurationChanged(String id, CustomMap map) 
		{
			// A per-device change redraws only the part whose id matches; a null id never matches.
			if (deviceId.equals(id)) 
			{
				refreshVisuals();
			}
		}
	}

	private class CustomPropertyChangedListener implements ICustomPropertyListener
	{
		/*
		 * @see com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener#customPropertiesAdded(java.util.Collection)
		 */
		@Override
		public void customPropertiesAdded(Collection<CustomProperty> customProperties) 
		{
			update(customProperties);
		}

		/*
		 * @see com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener#customPropertiesRemoved(java.util.Collection)
		 */
		@Override
		public void customPropertiesRemoved(Collection<CustomProperty> customProperties) 
		{
			update(customProperties);
		}

		/*
		 * @see com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener#customPropertiesUpdated(java.util.Collection)
		 */
		@Override
		public void customPropertiesUpdated(Collection<CustomProperty> customProperties) 
		{
			update(customProperties);
		}

		/**
		 * Refresh the label when a custom property of this device shown as label changes
		 */
		private void update(Collection<CustomProperty> customProperties)
		{
			// A refresh is requested only when labels are enabled, the map-wide icon label column
			// is a custom property column, and at least one changed property is associated with
			// this device id.
			boolean refreshLabels = false;

			if (map.getLabelsEnabled())
			{
				String iconLabelId = map.getIconLabelId();
				if (iconLabelId != null) 
				{
					IDevicesViewColumn column = (IDevicesViewColumn) deviceViewService.getIdToDeviceViewColumnMap().get(iconLabelId);
					if (column != null && column instanceof CustomPropertyColumn)
					{
						for(CustomProperty property : customProperties)
						{
							if(property.getAssociatedVarId().equals(deviceId))
							{
								refreshLabels = true;
								break;
							}
						}
					}
				}
			}
			
			if (refreshLabels)
			{
				// asyncExec queues the refresh on the display thread, so figure changes run on the
				// UI thread whichever thread reported the property change.
				Display.getDefault().asyncExec(new Runnable() 
				{
					@Override
					public void run() 
					{
						refreshVisuals();
					}
				});
			}
		}
	}
}
