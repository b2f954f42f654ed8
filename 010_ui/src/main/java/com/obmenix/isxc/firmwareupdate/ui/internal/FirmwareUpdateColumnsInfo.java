/*
 * Builds the two column sets for a TreeViewer of firmware update rows: one for a dialog and one
 * for a view. Each set is stored under its own configuration key passed to ColumnsInfo. Both
 * factories fetch the device group and device services from the workbench for the groups column,
 * then hand an array of ColumnInfo to createColumns. A column given no sorter gets a
 * GenericTextSorter over its own label provider. The overridden createColumn pins the column
 * titled deviceUpdateColumnHeader: it cannot be dragged, and controlMoved rewrites the tree's
 * column order so that creation index 0 stays first.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.internal.sorters.HostnameSorter;
import com.obmenix.isxc.firmwareupdate.ui.internal.sorters.IPAddressSorter;
import com.obmenix.isxc.firmwareupdate.ui.internal.sorters.TimeCompletedSorter;
import com.obmenix.isxc.firmwareupdate.ui.internal.sorters.UpdateHostSorter;
import com.obmenix.isxc.firmwareupdate.ui.providers.AosVersionLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.AppVersionLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.DeviceGroupLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.HostnameLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.IpAddressLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.LabelLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.LocationLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.MaintenanceModeLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.ModelLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.TimeCompletedLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.TypeLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.UpdateHostLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.UpdateStatusLabelProvider;
import com.obmenix.isxc.firmwareupdate.ui.providers.VersionLabelProvider;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.ui.PlatformUI;

public class FirmwareUpdateColumnsInfo extends ColumnsInfo implements ControlListener
{  
  /**
   * Separate keys keep the dialog's column configuration apart from the view's; each is handed
   * unchanged to the ColumnsInfo constructor.
   */
  private static final String DLG_COLUMN_CONFIGURATION_KEY = "FirmwareUpdateDlg_Column_Configurataion";
  private static final String VIEW_COLUMN_CONFIGURATION_KEY = "FirmwareUpdateView_Column_Configurataion";
  
  /**
   * Creates a FirmwareUpdateColumnsInfo object for the specified viewer
   * @param viewer
   * @param key the key under which the column configuration is stored
   */
  public FirmwareUpdateColumnsInfo(TreeViewer viewer, String key)
  {
    super(viewer, key);
  }
  
  /**
   * Factory to create a FirmwareUpdateColumnsInfo object with columns
   * appropriate for views shown in the FirmwareUpdateDialog
   * @param viewer
   * @return the columns info with its columns created
   */
  public static FirmwareUpdateColumnsInfo createDlgColumns(TreeViewer viewer)
  {
    // Both services are needed only by DeviceGroupLabelProvider.
    IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
    IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
    FirmwareUpdateColumnsInfo result = new FirmwareUpdateColumnsInfo(viewer, DLG_COLUMN_CONFIGURATION_KEY);
    // Array order is creation order. The first entry is the only one with force true and uses
    // deviceUpdateColumnHeader, the title the createColumn override pins, which puts the pinned
    // column at creation index 0. Of the ten columns, the first five are enabled by default.
    result.createColumns(new ColumnInfo[] {
      createColumn(
          Messages.deviceUpdateColumnHeader, 
          new UpdateHostLabelProvider(),
          180,
          true,
          true,
          "deviceUpdateColumn",
          new UpdateHostSorter()
          ),            
      createColumn(
          Messages.versionColumnHeader, 
          new VersionLabelProvider(),
          110, 
          false,
          true,
          "versionColumn"),
      createColumn(
          Messages.modelColumnHeader, 
          new ModelLabelProvider(),
          150, 
          false,
          true,
          "modelColumn"),
      createColumn(
          Messages.locationColumnHeader, 
          new LocationLabelProvider(), 
          120,
          false,
          true,
          "locationColumn"),
      createColumn(
          Messages.groupsColumnHeader,
          new DeviceGroupLabelProvider(groupService, deviceService), 
          120,
          false,
          false,
          "groupsColumn"),      
      createColumn(
          Messages.maintenanceModeColumnHeader,
          new MaintenanceModeLabelProvider(),
          120,
          false,
          true,
          "maintModeColumn"),
      createColumn(
          Messages.typeColumnHeader,
          new TypeLabelProvider(),
          120,
          false,
          false,
          "typeColumn"),
      createColumn(
          Messages.ipAddressColumnHeader,
          new IpAddressLabelProvider(),
          120,
          false,
          false,
          "ipAddressColumn",
          new IPAddressSorter()),
      createColumn(
          Messages.labelColumnHeader,
          new LabelLabelProvider(),
          120,
          false,
          false,
          "labelColumn"),
      createColumn(
          Messages.lastUpdatedColumnHeader,
          new TimeCompletedLabelProvider(), 
          120,
          false,
          false,
          "lastUpdatedColumn",
          new TimeCompletedSorter())
    });
    
    return result;
  }
  
  /**
   * Factory to create a FirmwareUpdateColumnsInfo object with columns
   * appropriate for views shown in the FirmwareUpdateView
   * @param viewer
   * @return the columns info with its columns created
   */
  public static FirmwareUpdateColumnsInfo createViewColumns(TreeViewer viewer)
  {
    IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
    IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
    FirmwareUpdateColumnsInfo result = new FirmwareUpdateColumnsInfo(viewer, VIEW_COLUMN_CONFIGURATION_KEY);
    // Eleven columns with no forced display. The first seven are enabled by default, and groups,
    // type, IP address and label are off.
    result.createColumns(new ColumnInfo[] {
      createColumn(
          Messages.hostnameColumnHeader, 
          new HostnameLabelProvider(),
          115,
          false,
          true,
          "hostnameColumn",
          new HostnameSorter()
          ),            
       createColumn(
           Messages.modelColumnHeader, 
           new ModelLabelProvider(),
           95,
           false,
           true,
           "modelColumn"),
       createColumn(
           Messages.locationColumnHeader, 
           new LocationLabelProvider(),
           110,
           false,
           true,
           "locationColumn"),
       createColumn(
           Messages.statusColumnHeader, 
           new UpdateStatusLabelProvider(),
           230,
           false,
           true,
           "statusColumn"),
       createColumn(
           Messages.appVersionColumnHeader, 
           new AppVersionLabelProvider(),
           75,
           false,
           true,
           "appVersionColumn"),
       createColumn(
           Messages.aosVersionColumnHeader, 
           new AosVersionLabelProvider(),
           75,
           false,
           true,
           "aosVersionColumn"),
       createColumn(
           Messages.timeCompletedColumnHeader,
           new TimeCompletedLabelProvider(),
           105, 
           false,
           true,
           "timeCompletedColumn",
           new TimeCompletedSorter()),
       createColumn(
           Messages.groupsColumnHeader,
           new DeviceGroupLabelProvider(groupService, deviceService), 
           120,
           false,
           false,
           "groupsColumn"),      
       createColumn(
           Messages.typeColumnHeader,
           new TypeLabelProvider(),
           120,
           false,
           false,
           "typeColumn"),
       createColumn(
           Messages.ipAddressColumnHeader,
           new IpAddressLabelProvider(),
           120,
           false,
           false,
           "ipAddressColumn",
           new IPAddressSorter()),
       createColumn(
           Messages.labelColumnHeader,
           new LabelLabelProvider(),
           120,
           false,
           false,
           "labelColumn")
    });
    
    return result;
  }
  
  /**
   * force is passed to setForceDisplay and enabled to setDefaultEnabled; a sorter supplied here
   * replaces the default text sorter.
   */
  private static ColumnInfo createColumn(
      String title, 
      ColumnLabelProvider provider, 
      int width, 
      boolean force, 
      boolean enabled, 
      String id,
      AbstractInvertableViewerSorter sorter)
  {
    ColumnInfo info = new ColumnInfo(id, title, width, provider, sorter);
    info.setForceDisplay(force);
    info.setDefaultEnabled(enabled);
    return info;
  }
  
  private static ColumnInfo createColumn(
      String title, 
      ColumnLabelProvider provider, 
      int width, 
      boolean force, 
      boolean enabled, 
      String id)
  {
    // The default sorter is built over the same provider, so rows sort by the text that column
    // displays.
    return createColumn(title, provider, width, force, enabled, id, new GenericTextSorter(provider));
  }
  
  @Override
  public TreeViewerColumn createColumn(ColumnInfo info)
  {
    // The cast relies on the TreeViewer passed to the constructor.
    TreeViewerColumn tvc = (TreeViewerColumn) super.createColumn(info);
    // Matching is by the displayed title, not by the column id.
    if(info.getColumnName().equals(Messages.deviceUpdateColumnHeader)) {
      tvc.getColumn().setMoveable(false);
      // Registers this object, so a move of that column calls controlMoved below.
      tvc.getColumn().addControlListener(this);
    }    
    return tvc;
  }
  
  /**
   * Resizes need no handling.
   */
  @Override
  public void controlResized(ControlEvent e)
  {}
  
  @Override
  public void controlMoved(ControlEvent e)  
  {
    // getColumnOrder gives creation indices in display order.
    int[] orgPositions = ((TreeViewer)viewer).getTree().getColumnOrder();    
    // If column 0 has left the front, it is put back first while the others keep their relative
    // order. For example, [2,0,1,3] becomes [0,2,1,3]: slot 0 stays at the array default of 0, and
    // the loop skips the 0 it finds.
    if(orgPositions[0] != 0) {
      int[] newPositions = new int[orgPositions.length];
      int newi = 1;
      for(int orgi = 0; orgi < orgPositions.length; orgi++) {
        if(orgPositions[orgi] != 0) {
          newPositions[newi++] = orgPositions[orgi];
        }
      }
      ((TreeViewer)viewer).getTree().setColumnOrder(newPositions);
    }    
  }
}
