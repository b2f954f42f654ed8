/*
 * Finds the device that a composite sensor configuration belongs to by looking up the
 * configuration's parent id in the workbench device service's device map. getAdapter answers only
 * for the three types listed in TYPES and only for CompositeSensorConfiguration objects. It
 * returns null when the found object is not an instance of the requested type, so asking for Pod
 * when the map holds a Bot gives null.
 */
package com.obmenix.isxc.compositesensors.ui;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.PlatformUI;

public class CompositeSensorAdapterFactory implements IAdapterFactory {
    private static final Class[] TYPES = { Pod.class, Bot.class, Device.class };
    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        Object adapted = null;

        if (supportedTargets.contains(adapterType)) {
            if (adaptableObject instanceof CompositeSensorConfiguration) {
                adapted = adaptConfig((CompositeSensorConfiguration) adaptableObject);
                if (!adapterType.isInstance(adapted)) {
                    adapted = null;
                }
            }
        }

        return adapted;
    }

    private final Object adaptConfig(CompositeSensorConfiguration config) {
        String deviceId = config.getCustomSensorParentId();
        IDeviceService deviceMap = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        Object result = deviceMap.getDeviceMap().get(deviceId);
        return result;
    }
    /**
     * Built from TYPES, so the check in getAdapter and the list from getAdapterList always agree;
     * as a field initializer it is set during construction, before any getAdapter call.
     */
    private final List<Class> supportedTargets = Arrays.asList(TYPES);

    @SuppressWarnings("rawtypes")
    @Override
    public Class[] getAdapterList() {
        return TYPES;
    }

}
