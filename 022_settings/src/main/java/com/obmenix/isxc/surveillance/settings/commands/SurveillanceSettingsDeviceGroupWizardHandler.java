/*
 * Opens settings for the cameras in the device groups selected in the device group view. It reads
 * that view's selection by ID and keeps only the DeviceGroup elements. The device service turns
 * the groups into devices, and the handler keeps the cameras whose pod is one of those Pod
 * devices. The result is filtered on PERM_SURV_CONFIG, and broken cameras are reported and dropped
 * as in the all-devices handler. When no group is selected, nothing is shown.
 */
package com.obmenix.isxc.surveillance.settings.commands;

import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("restriction")
public class SurveillanceSettingsDeviceGroupWizardHandler extends
        AbstractSurveillanceSettingsHandler
{
    @Override
    protected Object handleExecution(ExecutionEvent event) throws ExecutionException
    {
        // Reads the selection of the device group view by its ID, whatever part is active. A null
        // or non-structured result yields no groups in getDeviceGroups.
        ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event)
                .getSelectionService()
                .getSelection("com.obmenix.isxc.device.ui.views.devicegroupview");
        
        List<DeviceGroup> groups = getDeviceGroups(selection);
        
        // With no groups selected the handler returns at once, without the information message the
        // all-devices handler shows.
        if (!groups.isEmpty())
        {
            // Calls the private overload that takes groups, not the inherited varargs getCameras.
            Collection<SurveillanceCamera> cameras = getCameras(groups);
            
            Collection<SurveillanceCamera> brokenCameras = new ArrayList<>();
            for (SurveillanceCamera camera : cameras)
            {
                if (camera.getSurveillanceCameraSettings() == null)
                {
                    brokenCameras.add(camera);
                }
            }

            if (!brokenCameras.isEmpty())
            {
                cameras.removeAll(brokenCameras);
                String brokenCamerasString = "";
                for (SurveillanceCamera brokenCamera : brokenCameras)
                {
                    brokenCamerasString += "\n"
                            + brokenCamera.getSurveillanceDevice().getPod()
                                    .getIpAddress()
                            + " - "
                            + brokenCamera.getLabel();
                }

                MessageDialog.openError(PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getShell(), Messages.cameraErrorTitle,
                        Messages.cameraErrorMessage + brokenCamerasString);
            }

            if (!cameras.isEmpty())
            {
                SurveillanceSettingsDialog surveillanceDialog = new SurveillanceSettingsDialog(
                        Display.getDefault().getActiveShell(), cameras);
                surveillanceDialog.open();
            }
            else
            {
                MessageDialog.openInformation(Display.getDefault()
                        .getActiveShell(), Messages.information,
                        Messages.noCamerasToConfigure);
            }
        }
        
        return null;
    }

    /**
     * Collects the cameras whose pod is among the devices of the groups, then applies the
     * permission filter.
     */
    private Collection<SurveillanceCamera> getCameras(List<DeviceGroup> groups)
    {
        ICameraService cameraService = (ICameraService) PlatformUI.getWorkbench()
                .getService(ICameraService.class);
        Collection<SurveillanceCamera> fullCameraList = cameraService.getCameras();
        
        Collection<Device> fullDeviceList = getDeviceService().getDeviceListFromGroup(groups);
        Collection<SurveillanceCamera> cameras = new ArrayList<SurveillanceCamera>();
        
        // Only Pod devices are matched, since cameras are tied to groups through their pod. Each
        // device is compared with every camera. If the same pod appears twice in the device list,
        // its cameras are added twice.
        for (Device device : fullDeviceList)
        {
            if (device instanceof Pod)
            {
                for (SurveillanceCamera camera : fullCameraList)
                {
                    // The match depends on Pod.equals between the camera's pod and the device from
                    // the group list.
                    if (camera.getSurveillanceDevice().getPod().equals(device))
                    {
                        cameras.add(camera);
                    }
                }
            }
        }
        // The explicit array is the same as passing the permission as a varargs argument.
        return createPermissionHelper()
                .filterCamerasOnPermissions(cameras, new Permission[] { Permission.PERM_SURV_CONFIG });
    }

    /**
     * Returns only the DeviceGroup elements of a non-empty structured selection and ignores other
     * element types. A null, non-structured or empty selection gives an empty list, and so does a
     * selection holding no groups.
     */
    private List<DeviceGroup> getDeviceGroups(ISelection selection)
    {
        if (selection instanceof IStructuredSelection
                && !((IStructuredSelection) selection).isEmpty())
        {
            List<DeviceGroup> deviceGroups = new ArrayList<>();
            
            for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it
                    .hasNext();)
            {
                Object next = it.next();
                if (next instanceof DeviceGroup)
                {
                    deviceGroups.add((DeviceGroup) next);
                }
            }
            
            return deviceGroups;
        }
        
        // Returns the shared immutable empty list; the caller only reads it.
        return Collections.emptyList();
    }
}
