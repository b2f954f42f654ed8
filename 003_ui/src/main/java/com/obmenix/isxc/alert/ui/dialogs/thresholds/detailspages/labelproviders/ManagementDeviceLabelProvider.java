/*
 * Shows the hostname of the device that manages a threshold's sensor. A non-bot device is replaced
 * by its manager, found through its bot id, and when that id is the server's own, the server is
 * used. When the result is the server, a localized label is appended in parentheses; when no
 * device is found, the cell is blank.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

public class ManagementDeviceLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    private final IDeviceService deviceModel = (IDeviceService) PlatformUI.getWorkbench()
            .getService(IDeviceService.class);

    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {

            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;

            final NbSensor sensor = pair.first;
            Device device = this.thresholdsService.getDeviceForSensorId(sensor.getGuid());

            // Resolve a non-bot device to the bot (or server) that manages it
            if (device != null && !(device instanceof Bot)) {
                // A bot id that matches the server id means the server manages the device
                // directly, so the server object is used instead of a map lookup.
                if (this.deviceModel.getServer().getId().equals(device.getBotId())) {
                    device = this.deviceModel.getServer();
                } else {
                    // Otherwise the manager is looked up in the device map by bot id. That lookup
                    // can yield null, which leaves the cell blank.
                    device = (Device) this.deviceModel.getDeviceMap().get(device.getBotId());
                }
            }

            if (device != null) {
                // This check covers a server reached through the resolution above as well as one
                // returned directly for the sensor. In both cases the hostname gets the localized
                // suffix, for example "host (label)".
                if (this.deviceModel.getServer().getId().equals(device.getId())) {
                    text = DeviceHelper.getHostname(device) + " (" + Messages.infrastruxureCentral + ")";
                } else {
                    text = DeviceHelper.getHostname(device);
                }
            }
        }
        return text;
    }
}
