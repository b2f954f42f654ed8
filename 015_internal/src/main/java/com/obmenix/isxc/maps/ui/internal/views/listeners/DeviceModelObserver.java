/*
 * Redraws the figures of device edit parts in a GEF viewer when their devices change; additions
 * and removals are ignored. Updates are posted asynchronously to the SWT display thread, where
 * figure changes must run. Each change pass scans every visual part of the viewer and redraws only
 * the matching ones.
 */
package com.obmenix.isxc.maps.ui.internal.views.listeners;

import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.maps.ui.internal.parts.DeviceEditPart;
import com.obmenix.varlib.model.devices.Device;

import java.util.Collection;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Display;

public class DeviceModelObserver implements IDeviceModelListener {

	private final GraphicalViewer viewer;

	public DeviceModelObserver(GraphicalViewer viewer) {
		this.viewer = viewer;
	}

	private GraphicalViewer getGraphicalViewer() {
		return viewer;
	}

	@Override
	public void devicesAdded(Map<String, Device> added) {
	}

	@Override
	public void devicesChanged(final Map<String, Device> changed) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // By the time the runnable runs, the viewer's control may be disposed or its
                // contents cleared, so the update is skipped in those cases.
                if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null && !getGraphicalViewer().getControl().isDisposed() && getGraphicalViewer().getContents() != null) {
            		@SuppressWarnings("unchecked")
            		Collection<EditPart> values = getGraphicalViewer().getVisualPartMap().values();
            		for (Object objPart : values) {
            			if (objPart instanceof DeviceEditPart) {
            				DeviceEditPart deviceEditPart = (DeviceEditPart) objPart;
                        	Device deviceModel = ((Device) deviceEditPart.getModel());
                        	// Matching is by device id as a key of the changed map; for example, a
                        	// part whose model id is "A" is redrawn only if changed holds a
                        	// non-null entry for "A".
                        	if (deviceModel != null && changed.get(deviceModel.getId()) != null) {
                        		deviceEditPart.updateVisuals((IFigure) deviceEditPart.getFigure());                    		
                        	}
                        }
            		}
                }
            }
        });
	}

	@Override
	public void devicesRemoved(Map<String, Device> removed) {
	}
}
