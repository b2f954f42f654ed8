/*
 * Remembers the latest non-empty selection from the device group view and from the device views,
 * with one slot per model class, plus which class was selected last. setSelection does the reverse
 * and pushes a selection into whichever view matches its first element.
 */
package com.obmenix.isxc.monitoring;

import com.obmenix.isxc.client.ISelectionTrackerProvider;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class MonitoringSelectionTrackerProvider implements ISelectionTrackerProvider
{
	
	/* remember multiple selections */
	private ISelection groupSelection = null;
	private ISelection deviceSelection = null;
	
	/**
	 * Starts as Device, so callers get a class even before any view has reported a selection.
	 */
	private Class<?> lastSelectedClass = Device.class;
	
	/**
	 * Maps a model class to its stored selection; any class other than DeviceGroup or Device
	 * yields null, as does a slot that has never been filled.
	 */
	public ISelection getSelectionFor(Class<?> classy)
	{
		if (classy.equals(DeviceGroup.class))
		{
			return groupSelection;
		}
		else if (classy.equals(Device.class))
		{
			return deviceSelection;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Null or empty selections are ignored, and nothing happens if the target view is not open in
	 * the active page or has no selection provider.
	 */
	public void setSelection(ISelection selection)
	{
		if (selection != null && !selection.isEmpty())
		{
			/* the first element decides which view receives the selection */
			Object elem = ((StructuredSelection) selection).getFirstElement();
			String viewId = "";
			if (elem instanceof DeviceGroup)
			{
				viewId = "com.obmenix.isxc.device.ui.views.devicegroupview";
			}
			else if (elem instanceof Device)
			{
				viewId = "com.obmenix.isxc.device.ui.views.alldevicesview";
			}
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);
			if (view != null && view.getSite() != null && view.getSite().getSelectionProvider() != null)
			{
				view.getSite().getSelectionProvider().setSelection(selection);
			}
		}
	}
	
	/**
	 * Only non-empty selections from the known view ids are kept, so clearing a view's selection
	 * leaves the previous one stored.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		if (part.getSite().getId().equals("com.obmenix.isxc.device.ui.views.devicegroupview") && selection != null && !selection.isEmpty())
		{
			groupSelection = selection;
			lastSelectedClass = DeviceGroup.class;
		}
		else if (part.getSite().getId().equals("com.obmenix.isxc.device.ui.views.alldevicesview") && selection != null && !selection.isEmpty())
		{
			deviceSelection = selection;
			lastSelectedClass = Device.class;
		}
		else if (part.getSite().getId().equals("com.obmenix.isxc.maps.ui.mapview") && selection != null && !selection.isEmpty()
				&& ((StructuredSelection) selection).getFirstElement() instanceof Device)
		{
			// The map view shares the device slot with the all-devices view, but only when its
			// first element is a Device; other map selections are dropped.
			deviceSelection = selection;
			lastSelectedClass = Device.class;
		}
	}
	
	public Class<?> getLastSelectedClass()
	{
		return lastSelectedClass;
	}
	
}
