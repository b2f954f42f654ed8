/*
 * Shows a device group as a map icon whose image is chosen from the group's severity, with a label
 * controlled by the map's settings. The group is looked up by id in the group service on each
 * getModel call. A listener registered in activate and removed in deactivate redraws the icon when
 * this group is updated.
 */
package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.ui.internal.figures.CustomDeviceLabel;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Device group EditPart
 */
public class DeviceGroupEditPart extends BaseEditPart 
{	
	/**
	 * Created once in the constructor, so activate and deactivate add and remove the same
	 * instance.
	 */
	private final DeviceGroupListener deviceGroupListener;
	private final IDeviceGroupService deviceGroupService;

	public DeviceGroupEditPart(ICustomMapObservable map) 
	{
		super(map);
		deviceGroupListener = new DeviceGroupListener();
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(
				IDeviceGroupService.class);

	}

	@Override
	public Object getModel() 
	{
		// Returns null once the group id is no longer known; updateVisuals then leaves the label
		// as it was.
		return deviceGroupService.getGroups().get(getModelId());
	}

	/*
	 * @see com.obmenix.isxc.maps.ui.internal.parts.BaseEditPart#activate()
	 */
	@Override
	public void activate() 
	{
		super.activate();
		deviceGroupService.addDeviceGroupModelListener(deviceGroupListener);
	}
	
	/*
	 * @see com.obmenix.isxc.maps.ui.internal.parts.BaseEditPart#deactivate()
	 */
	@Override
	public void deactivate()
	{
		deviceGroupService.removeDeviceGroupModelListener(deviceGroupListener);
		super.deactivate();
	}
	
	/**
	 * Create the icon for the device group
	 */
	@Override
	protected IFigure createFigure() 
	{		
		CustomDeviceLabel label = new CustomDeviceLabel();	
		label.setOpaque(false);

		updateVisuals(label);
		return label;
	}

	/**
	 * Update the visuals for the device group
	 */
	@Override
	public void updateVisuals(IFigure figure) 
	{
		CustomDeviceLabel label = (CustomDeviceLabel) figure;
		// Each getModel call is a fresh lookup in the group service.
		if (getModel() != null)
		{
			DeviceGroup deviceGroup = (DeviceGroup) getModel();
			String labelText = deviceGroup.getLabel();
			// The label is shown according to the map's labels-enabled flag and drawn vertically
			// when labels are not horizontal.
			label.setLabel(labelText, getMap().getLabelsEnabled());
			label.setIsVerticalText(! getMap().getIsLabelsHorizontal());
			boolean largeIcons = getMap().getIsLargeIcons();
			// The image depends only on the group's severity and the icon size.
			Image image = deviceGroupService.getDeviceGroupImageDecorated(deviceGroup.getSeverity(), largeIcons);
			label.setIcon(image);
			label.setIsLargeIcons(largeIcons);
		}
	}
	
	/**
	 * Refreshes the visuals when this device group is updated
	 */
	protected class DeviceGroupListener implements IDeviceGroupModelListener
	{
		/*
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupAdded(com.obmenix.varlib.model.devices.DeviceGroup)
		 */
		@Override
		public void deviceGroupAdded(DeviceGroup model) 
		{

		}

		/*
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupRemoved(com.obmenix.varlib.model.devices.DeviceGroup)
		 */
		@Override
		public void deviceGroupRemoved(DeviceGroup model) 
		{

		}

		/*
		 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupUpdated(com.obmenix.varlib.model.devices.DeviceGroup, java.util.Collection, java.util.Collection)
		 */
		@Override
		public void deviceGroupUpdated(DeviceGroup model,
				Collection<String> addedDevices, Collection<String> removedDevices) 
		{
			// Only updates to this part's own group trigger a redraw; the added and removed device
			// id collections are not used.
			if (model.getId().equals(getModelId())) 
			{
				Display.getDefault().asyncExec(new Runnable() 
				{
					@Override
					public void run() 
					{
						// The queued refresh is skipped if the workbench has stopped running by
						// the time it executes.
						if(PlatformUI.isWorkbenchRunning())
						{
							refreshVisuals();
						}
					}
				});
			}
		}
	}
}
