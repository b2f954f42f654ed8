package com.obmenix.isxc.alert.ui.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester that checks whether the current selection contains at least
 * one pod with a parent bot.
 */
public class AreSomeParentBotsAvailablePropertyTester extends PropertyTester {

  /**
   * Tests whether the current workbench selection contains a pod that has a
   * parent bot.
   * 
   * @return {@code true}, if at least one parent bot is available in the
   *         selection, {@code false} otherwise.
   */
  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean enabled = false;

    // Checks the workbench, window and active page for null first, so the window fetched below is
    // never null when dereferenced.
    if (isPageAvailable()) {
      IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      ISelection selection = workbenchWindow.getSelectionService().getSelection();

      // Any other selection kind leaves the property disabled.
      if (selection instanceof StructuredSelection) {
        enabled = areParentBotsAvailable(selection);
      }
    }

    return enabled;
  }

  /**
   * Checks if there are any parent bots available in the selected items
   * 
   * @param iSelection selected items
   * 
   * @return True, if at least one parent bot is available in the selection. 
   * False otherwise
   */
  private boolean areParentBotsAvailable(ISelection iSelection) {
    boolean result = false;

    IDeviceService deviceMap = (IDeviceService) PlatformUI.getWorkbench().getService(
        IDeviceService.class);

    List<Device> selectedDeviceList = deviceMap.getDeviceListFromCurrentSelection(iSelection, false);

    // A null or empty device list yields false.
    if (selectedDeviceList != null && !selectedDeviceList.isEmpty()) {
      // Non-pod devices are skipped, and the loop stops at the first pod that has a parent bot.
      for (Device selection : selectedDeviceList) {
        if (selection instanceof Pod) {
          if (deviceMap.getParentBot(selection) != null) {
            result = true;
            break;
          }
        }
      }
    }

    return result;
  }

  /**
   * True only when a workbench, an active window and an active page all exist.
   */
  private boolean isPageAvailable() {
    boolean result = false;
    if (PlatformUI.getWorkbench() != null
        && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
        && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
      result = true;
    }
    return result;
  }

}
