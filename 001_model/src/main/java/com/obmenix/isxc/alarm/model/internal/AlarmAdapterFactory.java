package com.obmenix.isxc.alarm.model.internal;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.PlatformUI;

/**
 * Provides a method to adapt an alarm into various device classes
 * such as Pods and Bots. It only provides adapters if the device is present
 * in the current wings device model.
 * 
 */
public class AlarmAdapterFactory implements IAdapterFactory {
    private static final Class[] TYPES = new Class[] { Pod.class, Bot.class,Device.class};
    private final List<Class> supportedTargets = Arrays.asList(TYPES);

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(final Object adaptableObject, final Class adapterType) {
        // Only Pod, Bot and Device are answered. Any other adapter type, or a source that is not
        // an Alert, gives null.
        if (supportedTargets.contains(adapterType)) {
            if (adaptableObject instanceof Alert) {
                Object device = adaptAlarm((Alert) adaptableObject);
                return adapterType.isInstance(device) ? device : null;
            }
        }
        return null;
    }

    /**
     * Adapt the alarm into a device.
     * 
     * @param alarm The alarm to adapt.
     * @return The device of the alarm, or {@code null} if it is not in the
     *         device model.
     */
    private Object adaptAlarm(final Alert alarm) {
        // Look up the device the alarm is for in the device model
        String deviceId = alarm.getDeviceId();
        // The device service comes from the workbench. An alarm whose device is not in its map
        // adapts to null.
        IDeviceService deviceMap = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        return deviceMap.getDeviceMap().get(deviceId);
    }

    @Override
    public Class[] getAdapterList() {
        return TYPES;
    }

}
