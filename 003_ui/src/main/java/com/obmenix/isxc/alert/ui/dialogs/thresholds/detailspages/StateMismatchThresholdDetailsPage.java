/*
 * Supplies the state mismatch specific parts of a BaseThresholdDetailsPage: its tree columns, its
 * policy class string, its display name and the dialog opened to edit thresholds. The constructor
 * hands the threshold pairs, the unit's full sensor list and the string table path straight to the
 * base class. The other work is done in the protected hooks it overrides. The form-part lifecycle
 * methods only store the managed form. This page always reports itself as neither dirty nor stale
 * and keeps no edits of its own.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.StateMismatchThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MonitoredDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.NormalStateLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.SensorNameLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ThreshEmailsLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ThresholdNameLabelProvider;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Threshold details page for state mismatch thresholds.
 */
public class StateMismatchThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Create the details page.
     *
     * @param initialSensors      List of thresholds ({@link NbPolicyBlock}/{@link NbSensor} pairs) that are
     *                            included on this details page.
     * @param allUnitSensors      Full list of all sensors that the unit has.
     * @param stringTableClasspath Sensor class path.
     */
    public StateMismatchThresholdDetailsPage (final List<Pair<NbSensor,NbPolicyBlock>> initialSensors,
                                              final List<NbSensor> allUnitSensors,
                                              final String stringTableClasspath) {
        // All state is held by the base class; this subclass adds no fields.
        super(initialSensors, allUnitSensors, stringTableClasspath);
    }

    @Override
    protected void setupUsersColumns() {
        // Columns are created in display order, each with a header, a width, a flag, a label
        // provider and, for some, a sorter. Only this threshold name column passes true for the
        // flag. Only the current-reading column below is given a sorter.
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader,
                100,
                false,
                new CurrentReadingLabelProvider(),
                new PairWithNbSensorSorter());
        // The normal-state value is drawn by NormalStateLabelProvider, while the four ERAS pages
        // put AlertStateLabelProvider under the same header.
        createColumn(Messages.normalStateValue, 100, false, new NormalStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // SWT setData stores the value under the key "name" on the tree widget. This page uses
        // "statemismatchthreshold", while the ERAS pages share a different value.
        thresholdsViewer.getTree().setData("name", "statemismatchthreshold");
    }

    /**
     * There is nothing to write back, since the page holds no pending edits; this agrees with
     * isDirty always returning false.
     */
    @Override
    public void commit(final boolean onSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize(final IManagedForm form) {
        // The managedForm field is inherited, so the base class sees the same form reference.
        this.managedForm = form;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public boolean setFormInput(final Object input) {
        // Returns false, so the managed form is told this part did not take up the input; the ERAS
        // pages return true here.
        return false;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // The dialog is parented to the shell that holds the thresholds viewer, so the viewer's
        // control must already exist when this runs.
        final StateMismatchThresholdConfigPage configPage =
                new StateMismatchThresholdConfigPage(thresholdsViewer.getControl().getShell());
        // The chosen thresholds are loaded before open() so the dialog starts with them, and
        // open()'s int result is returned unchanged to the caller.
        configPage.setExistingThresholds(thresholdList);
        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // Each of the five details pages returns its own distinct policy class string from this
        // hook.
        return "nbPlcyCls_nbStateMismatchThresh";
    }

    @Override
    protected String getDisplayName() {
        // Unlike the ERAS pages, the name comes from Messages rather than from a policy class
        // constant.
        return Messages.stateMismatchThreshold;
    }
}
