/*
 * Shows the remote-access state thresholds in a tree table and hands editing to a configuration
 * dialog. The columns match the key-access page, with one label provider per column reading a
 * (sensor, policy block) pair. openConfigPage opens an ERASThresholdConfigPage with the
 * remote-access title and message, seeds it with the given pairs and returns its open() result.
 * Only initialize stores anything, and the other form-part callbacks are no-ops or fixed answers.
 * The remote policy class string and the name from LockRemoteAccessPolicyClass are what set this
 * page apart.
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
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockRemoteAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

public class LockRemoteAccessThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Passes every constructor argument to the base page unchanged, with no local fields to set
     * up.
     */
    public LockRemoteAccessThresholdDetailsPage(final List<Pair<NbSensor, NbPolicyBlock>> sensorsAndThresholds,
            final List<NbSensor> availableSensors, final String sensorClass) {
        super(sensorsAndThresholds, availableSensors, sensorClass);

    }

    @Override
    protected void setupUsersColumns() {
        // Columns are added left to right in call order. The threshold-name column is the only one
        // given true for the boolean flag.
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());

        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        // The current-reading column sorts through PairWithNbSensorSorter, which works on the
        // sensor half of each pair.
        createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false, new CurrentReadingLabelProvider(),
                new PairWithNbSensorSorter());

        // Sorts on the policy block's "duration" parameter, the same parameter
        // DurationLabelProvider renders.
        createColumn(Messages.timeAllowedInAbnormalState, 100, false, new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // The normal-state column uses AlertStateLabelProvider, which maps the "error" parameter
        // to a sensor enum label.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // Stores a name tag on the tree widget. The viewer has to exist already, because it is
        // dereferenced here.
        this.thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    @Override
    public void commit(final boolean onSave) {
        // Nothing to do here
    }

    @Override
    public void dispose() {
        // Nothing to do here
    }

    @Override
    public void initialize(final IManagedForm form) {
        // Keeps the managed form for later use. Nothing else in the lifecycle stores state.
        this.managedForm = form;
    }

    @Override
    public boolean isDirty() {
        // Always false, so the form never sees unsaved changes from this page. This matches commit
        // doing nothing.
        return false;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public void refresh() {
        // Nothing to do here
    }

    @Override
    public void setFocus() {
        // Nothing to do here
    }

    @Override
    public boolean setFormInput(final Object input) {
        // Reports success for any input without looking at it.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
        // Nothing to do here
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // Reuses the display name as the dialog's name, so the dialog and this page show the same
        // label.
        final String name = this.getDisplayName();
        final String message = Messages.unscheduledRemoteAccessThresholdMessage;
        final String title = Messages.unscheduledRemoteAccessThresholdTitle;

        // Created on the viewer's shell, so the viewer control must exist before this runs.
        final ERASThresholdConfigPage configPage = new ERASThresholdConfigPage(thresholdsViewer.getControl().getShell(),
                title, message, name);
        configPage.setExistingThresholds(thresholdList);
        // The list goes to the dialog before open(), so the dialog starts from the thresholds
        // already selected. The open() result is returned unchanged.
        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // Policy class string for remote access. Only the last word differs from the key-access
        // page's string.
        return "nbPlcyCls_nbStateMatchForTimeFromSensorRemoteThresh";
    }

    @Override
    protected String getDisplayName() {
        return LockRemoteAccessPolicyClass.NAME;
    }

}
