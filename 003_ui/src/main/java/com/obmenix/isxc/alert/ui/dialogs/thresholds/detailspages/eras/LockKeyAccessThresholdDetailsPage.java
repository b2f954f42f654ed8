/*
 * Shows the key-access state thresholds in a tree table and hands editing to a configuration
 * dialog. setupUsersColumns builds the columns, and each column's label provider renders one
 * (sensor, policy block) pair per row. openConfigPage opens an ERASThresholdConfigPage on the
 * viewer's shell, passes it the selected pairs and returns its open() result. The form-part
 * callbacks keep only the managed form, so the page never reports itself dirty or stale and
 * ignores selection, refresh and commit. getPolicyClass and getDisplayName supply this page's
 * fixed policy class string and display name.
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
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockKeyAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

public class LockKeyAccessThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Hands the sensor/threshold pairs, the available sensors and the sensor class straight to the
     * base page; this subclass keeps no state of its own.
     */
    public LockKeyAccessThresholdDetailsPage(final List<Pair<NbSensor, NbPolicyBlock>> sensorsAndThresholds,
            final List<NbSensor> availableSensors, final String sensorClass) {
        super(sensorsAndThresholds, availableSensors, sensorClass);

    }

    @Override
    protected void setupUsersColumns() {
        // Columns appear in the order they are created. Only the threshold-name column passes true
        // as the boolean argument. Only the current-reading and duration columns get an explicit
        // sorter.
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());

        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false, new CurrentReadingLabelProvider(),
                new PairWithNbSensorSorter());

        // The sorter is keyed by the same "duration" parameter name that DurationLabelProvider
        // reads, so the column sorts by the value it shows.
        createColumn(Messages.timeAllowedInAbnormalState, 100, false, new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // AlertStateLabelProvider turns the block's "error" parameter into one of the sensor's
        // enum labels, and this column shows it under the normal-state header.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // Tags the tree with a name value, the same one the remote-access page uses.
        // thresholdsViewer is dereferenced here, so it must already exist when this method runs.
        this.thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    @Override
    public void commit(final boolean onSave) {
        // Do nothing
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    @Override
    public void initialize(final IManagedForm form) {
        // The form reference is the only state the form-part callbacks keep. The callbacks around
        // it do nothing or return constants.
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
        // Do nothing
    }

    @Override
    public void setFocus() {
        // Do nothing
    }

    @Override
    public boolean setFormInput(final Object input) {
        // Accepts any input, null included, without reading it.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
        // Do nothing
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // The dialog's name comes from getDisplayName, and the title and message are the
        // key-access strings.
        final String name = this.getDisplayName();
        final String message = Messages.unscheduledKeyAccessThresholdMessage;
        final String title = Messages.unscheduledKeyAccessThresholdTitle;

        // Parents the dialog on the viewer's shell, so the viewer control must exist before this
        // is called.
        final ERASThresholdConfigPage configPage = new ERASThresholdConfigPage(thresholdsViewer.getControl().getShell(),
                title, message, name);
        configPage.setExistingThresholds(thresholdList);
        // Returns whatever open() returns, and the caller decides what that code means.
        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // Fixed policy class string for this page. It differs from the remote-access page's string
        // only in its last word.
        return "nbPlcyCls_nbStateMatchForTimeFromSensorKeyThresh";
    }

    @Override
    protected String getDisplayName() {
        return LockKeyAccessPolicyClass.NAME;
    }

}
