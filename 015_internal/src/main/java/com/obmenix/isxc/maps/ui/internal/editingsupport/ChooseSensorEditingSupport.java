/*
 * Edits a table column whose rows are Device objects by opening SelectSensorDialog, which offers
 * that device's sensors from sensorMap. The chosen sensor is written into chosenSensorMap, a map
 * passed in by the caller that it reads afterwards. getCellEditor records the row's device in
 * selectedDevice before the shared dialog cell editor opens, and openDialogBox reads that field,
 * so the two calls must happen in that order.
 */
package com.obmenix.isxc.maps.ui.internal.editingsupport;

import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.dialogs.SelectSensorDialog;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Control;

public class ChooseSensorEditingSupport extends EditingSupport {

    /**
     * One editor instance is reused for every row; selectedDevice tells it which row it is
     * editing.
     */
    private DialogCellEditor dialogCellEditor = null;
    private final Map<Device, Sensor> chosenSensorMap;
    private final Map<Device, Collection<Sensor>> sensorMap;
    private Device selectedDevice;

    public ChooseSensorEditingSupport(final TableViewer columnViewer,
            final Map<Device, Collection<Sensor>> sensorMap,
            final Map<Device, Sensor> chosenSensorMap) {
        super(columnViewer);
        this.sensorMap = sensorMap;
        this.chosenSensorMap = chosenSensorMap;
        dialogCellEditor = new DialogCellEditor(columnViewer.getTable()) {

            @Override
            protected Object openDialogBox(final Control cellEditorWindow) {
                final SelectSensorDialog dialog = new SelectSensorDialog(cellEditorWindow.getShell(), sensorMap.get(selectedDevice),
                        chosenSensorMap.get(selectedDevice));
                dialog.open();
                return dialog.getSelectedSensor();

            }

            @Override
            protected void updateContents(final Object value) {
                // The default label may not exist yet, for example before the editor control is
                // created, so nothing is updated then.
                if (getDefaultLabel() == null) {
                    return;
                }
                // Any value other than a Sensor, including null, shows the "use default" text.
                getDefaultLabel().setText(Messages.useDefaultSensorLabel);
                if (value instanceof Sensor) {
                    getDefaultLabel().setText(((Sensor) value).getLabel());
                }
            }
        };

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean canEdit(final Object element) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CellEditor getCellEditor(final Object element) {
        selectedDevice = (Device) element;
        return dialogCellEditor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getValue(final Object element) {
        // A row with no entry in chosenSensorMap yields null, which the editor shows as the
        // default label.
        Object value = null;
        if (element instanceof Device && chosenSensorMap.get((Device) element) != null) {
            value = chosenSensorMap.get((Device) element);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setValue(final Object element, final Object value) {

        // A Sensor whose id is "999", a null value or any non-Sensor value removes the device's
        // entry instead of storing it, which puts the row back to the default.
        if (element instanceof Device && value instanceof Sensor && !((Sensor) value).getId().equals("999")) {
            chosenSensorMap.put((Device) element, (Sensor) value);
        } else if (element instanceof Device) {
            chosenSensorMap.remove(element);
        }

        // Refreshes only this row so its cell shows the new choice.
        getViewer().update(element, null);

    }

}
