/*
 * Turns map models into edit parts for a map view and returns null when nothing fits. A device
 * group given with no context becomes the container part, but only if it is the map's own group; a
 * string id is resolved through findItem into a group, device or sensor part. setObservableMap has
 * to be called first, since every path returns null while the map is unset.
 */
package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.ui.PlatformUI;

/**
 * The MapViewEditPartFactory is a factory used to create edit parts. It will create the 
 * appropriate edit part for the passed in model.  
 */
public class MapViewEditPartFactory implements EditPartFactory
{
	/**
	 * Separates device id and sensor id in a sensor model id of the form deviceId;sensorId.
	 */
	private static final String SEMI_COLON = ";";
	
	private ICustomMapObservable map;

	/**
	 * Create the edit part
	 */
	@Override
	public EditPart createEditPart(EditPart context, Object model) 
	{
		if (this.map != null) 
		{
			// Only a group given with no context can become the container; a group with a context
			// falls through and yields null.
			if (model instanceof DeviceGroup && context == null) 
			{
				final DeviceGroup theGroup = ((DeviceGroup) model);
				EditPart editPart = null;
			
				// A root group whose id differs from the map's group id yields null.
				if (theGroup.getId().equals(map.getMap().getDeviceGroupId())) 
				{
					// Create the container for the group
					IMapService mapService = (IMapService)PlatformUI.getWorkbench().getService(IMapService.class);
					editPart = new ContainerEditPart(map, mapService);
					editPart.setModel(model);
					editPart.setParent(context);
				}
				return editPart;
			}
			else if (model instanceof String) 
			{
				EditPart editPart  = null;
								
				if (editPart == null) 
				{
					// The id is tried as a group, then a device, then a sensor; an unresolved id
					// leaves the part null.
					final Object theModel = findItem((String) model);
					
					// Create the edit part for the item found
					if (theModel instanceof DeviceGroup) 
					{
						editPart = new DeviceGroupEditPart(map);
						editPart.setModel(theModel);
						editPart.setParent(context);
					} 
					else if (theModel instanceof Device) 
					{
						editPart = new DeviceEditPart(map);
						editPart.setModel(theModel);
						editPart.setParent(context);
					} 
					else if (theModel instanceof Sensor) 
					{
						editPart = new SensorEditPart(map);
						editPart.setModel(theModel);
						editPart.setParent(context);
					} 
				}		
				return editPart;
			}
		}
		
		return null;
	}

	// ---------------------------------------------------
	// Utilities
	// ---------------------------------------------------
	
	/**
	 * Looks the id up as device group, device, or sensor ("deviceId;sensorId")
	 */
	private Object findItem(String modelId)
	{
		Object response = null;
		
		try 
		{
			IDeviceGroupService theDeviceGroupService = (IDeviceGroupService)PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
			response = theDeviceGroupService.getGroups().get(modelId);
			
			if (response == null) {
				
				IDeviceService theDeviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
				response = theDeviceService.getDevice(modelId);
			}

			// Sensors are tried only after neither a group nor a device matched, and only for ids
			// containing the separator.
			if (response == null && modelId.contains(SEMI_COLON)) 
			{
				ISensorService theSensorService = (ISensorService)PlatformUI.getWorkbench().getService(ISensorService.class);
				String[] ids = modelId.split(SEMI_COLON);
				if (ids.length == 2) {
					// Ids are passed in reverse order: "dev1;s7" calls getSensor("s7", "dev1"),
					// while an id with more than one separator, such as "a;b;c", finds no sensor.
					response = theSensorService.getSensor(ids[1], ids[0]);
				}
			}
		}
		catch (IllegalArgumentException theException)
		{
			// An IllegalArgumentException from any lookup makes the item unresolved, so
			// createEditPart returns null for it.
			response = null;
		}

		return response;
	}
	
	/**
	 * The map must be set before it can use this factory class
	 */
	public void setObservableMap(ICustomMapObservable map)
	{
		// Replaces any earlier map; only parts created after this call use the new one.
		this.map = map;
	}
}
