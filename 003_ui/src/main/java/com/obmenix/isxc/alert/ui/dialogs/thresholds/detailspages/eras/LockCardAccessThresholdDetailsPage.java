/*
 * Configures the details page for unscheduled card access thresholds, kept under the lock card
 * access policy class, on top of BaseThresholdDetailsPage. It builds the same nine
 * sortable-where-marked tree columns as the other ERAS pages and opens an ERASThresholdConfigPage
 * with the unscheduled-card-access title and message. It returns its own policy class string and
 * display name. The display name from LockCardAccessPolicyClass is reused as the dialog's name
 * argument. The lifecycle overrides only store the managed form and never report the page as dirty
 * or stale.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.ERASThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.AlertStateLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.DurationLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MonitoredDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.SensorNameLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ThreshEmailsLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ThresholdNameLabelProvider;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockCardAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details page for Unscheduled Card Access (called "Lock Card Access" in the policy class)
 * thresholds.
 */
public class LockCardAccessThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Create the details page.
     *
     * @param initialSensors      List of thresholds ({@link NbPolicyBlock}/{@link NbSensor} pairs) that are
     *                            included on this details page.
     * @param allUnitSensors      Full list of all sensors that the unit has.
     * @param stringTableClasspath Sensor class path.
     */
    public LockCardAccessThresholdDetailsPage (final List<Pair<NbSensor,NbPolicyBlock>> initialSensors,
                                               final List<NbSensor> allUnitSensors,
                                               final String stringTableClasspath) {
        // The constructor forwards all three arguments to the base class; there is no subclass
        // state.
        super(initialSensors, allUnitSensors, stringTableClasspath);
    }

    @Override
    protected void setupUsersColumns() {
        // The column layout matches the lock access page exactly. Only this threshold name column
        // passes true as the third argument.
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader,
                100,
                false,
                new CurrentReadingLabelProvider(),
                new PairWithNbSensorSorter());
        // Time allowed in the abnormal state is shown by DurationLabelProvider and sorted with the
        // key "duration".
        createColumn(Messages.timeAllowedInAbnormalState,
                100,
                false,
                new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // The normal-state values come from AlertStateLabelProvider, not from
        // NormalStateLabelProvider.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // This page uses the same tree tag as the door, handle and lock access pages.
        thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    /**
     * This is left empty because the page never holds uncommitted changes; isDirty is always
     * false.
     */
    @Override
    public void commit(final boolean onSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize(final IManagedForm form) {
        // The form is stored in the inherited field, and nothing else is initialised here.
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
        // Returns true, like the other ERAS pages; only the state mismatch page returns false.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // Passing the display name as the dialog's name keeps the dialog's name in step with the
        // page.
        final String name = getDisplayName();
        final String message = Messages.unscheduledCardAccessThresholdMessage;
        // These are the card-access variants of the title and message strings from Messages.
        final String title   = Messages.unscheduledCardAccessThresholdTitle;

        // Same config page class and argument order as the lock access page.
        final ERASThresholdConfigPage configPage =
                new ERASThresholdConfigPage(thresholdsViewer.getControl().getShell(), title, message, name);
        // The thresholds are set on the dialog before open(), and open()'s int result goes back
        // unchanged.
        configPage.setExistingThresholds(thresholdList);

        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // This is the lock access page's policy class string with an extra "Swipe" segment, so the
        // two pages stay distinct.
        return "nbPlcyCls_nbStateMatchForTimeFromSensorSwipeThresh";
    }

    @Override
    protected String getDisplayName() {
        // The name comes from the LockCardAccessPolicyClass constant and also serves as the dialog
        // name.
        return LockCardAccessPolicyClass.NAME;
    }
}
