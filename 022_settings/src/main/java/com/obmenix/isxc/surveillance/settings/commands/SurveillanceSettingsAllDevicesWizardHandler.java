/*
 * Opens the settings dialog for all cameras that carry the PERM_SURV_CONFIG permission. Cameras
 * whose settings object is null are first removed and listed in an error dialog, one per line,
 * each as the pod IP address and the camera label. The remaining cameras go to
 * SurveillanceSettingsDialog. If none remain, an information message says there are no cameras to
 * configure.
 */
package com.obmenix.isxc.surveillance.settings.commands;

import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class SurveillanceSettingsAllDevicesWizardHandler extends AbstractSurveillanceSettingsHandler
{
    
    @Override
    protected Object handleExecution(ExecutionEvent event) throws ExecutionException
    {
        Collection<SurveillanceCamera> cameras = getCameras(Permission.PERM_SURV_CONFIG);
        
        // Broken cameras are collected first and removed afterwards; removing them inside the
        // for-each would throw ConcurrentModificationException.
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
            // Removes the cameras from the collection returned by getCameras, so that collection
            // must support removal.
            cameras.removeAll(brokenCameras);
            String brokenCamerasString = "";
            for (SurveillanceCamera brokenCamera : brokenCameras)
            {
                // Each entry adds a line of the form newline, pod IP, " - ", label. The leading
                // newline separates the first camera from the message text. For two broken cameras
                // the message ends with two such lines.
                brokenCamerasString += "\n"
                        + brokenCamera.getSurveillanceDevice().getPod().getIpAddress() + " - "
                        + brokenCamera.getLabel();
            }

            MessageDialog.openError(PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getShell(),
                    Messages.cameraErrorTitle,
                    Messages.cameraErrorMessage + brokenCamerasString);
        }

        // openError is modal, so this check runs only after the user closes the error dialog. If
        // every camera was broken, the user sees the error and then the information message.
        if (!cameras.isEmpty())
        {
            SurveillanceSettingsDialog surveillanceDialog = new SurveillanceSettingsDialog(
                    Display.getDefault().getActiveShell(), cameras);
            surveillanceDialog.open();
        }
        else
        {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                    Messages.information, Messages.noCamerasToConfigure);
        }

        return null;
    }
}
