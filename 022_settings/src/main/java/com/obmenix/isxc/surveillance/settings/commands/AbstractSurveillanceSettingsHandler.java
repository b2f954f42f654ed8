/*
 * Base for the command handlers that open surveillance camera settings. execute is final and only
 * delegates to handleExecution, so subclasses implement that method alone. getCameras takes all
 * cameras from the workbench ICameraService and filters them through a CameraPermissionHelper. The
 * helper is built from the device and group services, and every service is looked up from the
 * workbench again on each call.
 */
package com.obmenix.isxc.surveillance.settings.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.surveillance.model.CameraPermissionHelper;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractSurveillanceSettingsHandler extends AbstractHandler
{

    @Override
    public final Object execute(ExecutionEvent event) throws ExecutionException
    {
        return handleExecution(event);
    }
    
    /**
     * Handle execution of the command.
     * 
     * @param event
     *            The event.
     * @return The execution status.
     * @throws ExecutionException
     *             Exception.
     */
    protected abstract Object handleExecution(ExecutionEvent event) throws ExecutionException;
    
    /**
     * Gets the cameras filtered on the given permissions.
     * @param permissions the permissions to filter on
     * @return the filtered cameras
     */
    protected Collection<SurveillanceCamera> getCameras(Permission... permissions)
    {
        ICameraService cameraService = (ICameraService) PlatformUI.getWorkbench()
                .getService(ICameraService.class);
        Collection<SurveillanceCamera> surveillanceCameras = cameraService.getCameras();
        
        return createPermissionHelper().filterCamerasOnPermissions(surveillanceCameras, permissions);
        
    }
    
    /**
     * Builds a new helper on each call, so it uses the current services. Overriding this method
     * changes the filtering done by getCameras and by subclasses that call it.
     */
    protected CameraPermissionHelper createPermissionHelper()
    {
        return new CameraPermissionHelper(getDeviceService(), getGroupService());
    }
    
    protected IDeviceService getDeviceService()
    {
        return (IDeviceService) PlatformUI.getWorkbench().getService(
                IDeviceService.class);
    }
    
    protected IDeviceGroupService getGroupService()
    {
        return (IDeviceGroupService) PlatformUI.getWorkbench()
                .getService(IDeviceGroupService.class);
    }

}
