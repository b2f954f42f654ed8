/*
 * Shows the label of the device the thresholds service links to a sensor's GUID. The cell is blank
 * when the element is not a pair or no device is found. Unlike the management-device column, no
 * bot or server resolution is done here.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

public class MonitoredDeviceLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {
        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbSensor sensor = pair.first;
            final Device device = this.thresholdsService.getDeviceForSensorId(sensor.getGuid());

            if (device != null) {
                text = device.getLabel();
            }
        }

        return text;
    }
}
