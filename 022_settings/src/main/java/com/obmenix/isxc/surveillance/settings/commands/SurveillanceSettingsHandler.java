/*
 * Opens settings for the cameras chosen as thumbnails in the active view. Each selected thumbnail
 * gives a camera. REST cameras are kept as they are, and for each other camera its
 * SurveillanceDevice is collected. The camera service turns those devices into cameras, and the
 * REST cameras are added to the result. Cameras without a settings object are reported in an error
 * dialog and dropped, and any that remain go to SurveillanceSettingsDialog. No message appears
 * when none remain.
 */
package com.obmenix.isxc.surveillance.settings.commands;

import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handle the click context menu action for surveillance settings.
 * 
 */
public class SurveillanceSettingsHandler extends AbstractSurveillanceSettingsHandler
{

    @SuppressWarnings("rawtypes")
    @Override
    protected Object handleExecution(ExecutionEvent event) throws ExecutionException
    {
        // The active part must be an IViewPart; any other part makes this cast throw
        // ClassCastException.
        IViewPart view = (IViewPart) HandlerUtil.getActivePart(event);
        IStructuredSelection selection = (IStructuredSelection) view.getSite()
                .getSelectionProvider().getSelection();
        // Only the first element is checked for Thumbnail, but the loop casts every element, so
        // all selected elements must be thumbnails.
        if ((selection instanceof StructuredSelection)
                && (((StructuredSelection) selection).getFirstElement() instanceof Thumbnail))
        {
            Collection<SurveillanceDevice> cameraList = new ArrayList<SurveillanceDevice>();
            Iterator it = ((StructuredSelection) selection).iterator();
            Collection<SurveillanceCamera> restCams = new ArrayList<>();
            while (it.hasNext())
            {
                SurveillanceCamera cam = ((Thumbnail) it.next()).getSurveillanceCamera();
                // REST cameras are kept as selected rather than looked up again through their
                // device.
                if (cam instanceof SurveillanceRestCamera)
                {
                    restCams.add(cam);
                }
                else
                {
                    cameraList.add(cam.getSurveillanceDevice());
                }
            }
            ICameraService cameraService = (ICameraService) PlatformUI.getWorkbench()
                    .getService(ICameraService.class);
            // Asks the service for the cameras of the collected devices. The returned collection
            // must accept addAll and later removeAll.
            Collection<SurveillanceCamera> selected = cameraService.getCameras(cameraList);
            selected.addAll(restCams);
            
            Collection<SurveillanceCamera> brokenCameras = new ArrayList<>();
            for (SurveillanceCamera camera : selected)
            {
                if (camera.getSurveillanceCameraSettings() == null)
                {
                    brokenCameras.add(camera);
                }
            }

            if (!brokenCameras.isEmpty())
            {
                selected.removeAll(brokenCameras);
                String brokenCamerasString = "";
                for (SurveillanceCamera brokenCamera : brokenCameras)
                {
                    brokenCamerasString += "\n"
                            + brokenCamera.getSurveillanceDevice().getPod().getIpAddress()
                            + " - "
                            + brokenCamera.getLabel();
                }

                MessageDialog.openError(PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow().getShell(),
                        Messages.cameraErrorTitle,
                        Messages.cameraErrorMessage + brokenCamerasString);
            }

            // The single-camera and multi-camera branches differ only in the parent shell. One
            // camera uses the display's active shell; several use the workbench window's shell. An
            // empty result opens nothing.
            if (selected.size() == 1)
            {
                SurveillanceSettingsDialog dialog = new SurveillanceSettingsDialog(Display
                        .getDefault().getActiveShell(), selected);
                dialog.open();
            }
            else if (!selected.isEmpty())
            {
                SurveillanceSettingsDialog dialog = new SurveillanceSettingsDialog(
                        HandlerUtil.getActiveWorkbenchWindow(event).getShell(), selected);
                dialog.open();
            }
        }
        return null;
    }

}
