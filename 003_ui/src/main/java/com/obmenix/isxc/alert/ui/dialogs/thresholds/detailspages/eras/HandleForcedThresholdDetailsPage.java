/*
 * Configures the details page for handle forced access thresholds on top of
 * BaseThresholdDetailsPage. It defines nine tree columns, including a sortable duration column,
 * and a config dialog built from the plain ERASThresholdConfigPage. The display name comes from
 * HandleForcedAccessPolicyClass and is reused as the dialog's name argument. The page does not
 * override getSensorsForAdding, so the sensors offered for adding are whatever the base class
 * supplies. The lifecycle methods only keep the managed form, and the page always reports itself
 * clean and current.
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
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.HandleForcedAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details page for Handle Forced Access thresholds.
 */
public class HandleForcedThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Create the details page.
     *
     * @param initialSensors      List of thresholds ({@link NbPolicyBlock}/{@link NbSensor} pairs) that are
     *                            included on this details page.
     * @param allUnitSensors      Full list of all sensors that the unit has.
     * @param stringTableClasspath Sensor class path.
     */
    public HandleForcedThresholdDetailsPage (final List<Pair<NbSensor,NbPolicyBlock>> initialSensors,
                                             final List<NbSensor> allUnitSensors,
                                             final String stringTableClasspath) {
        // The constructor only forwards its three arguments; this page adds no state of its own.
        super(initialSensors, allUnitSensors, stringTableClasspath);
    }

    @Override
    protected void setupUsersColumns() {
        // The column set and widths match the door and lock pages. Only this threshold name column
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
        // Rows in this column are sorted by the policy-block sorter keyed on "duration" and
        // displayed by DurationLabelProvider.
        createColumn(Messages.timeAllowedInAbnormalState,
                100,
                false,
                new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // The normal-state header here uses AlertStateLabelProvider rather than the
        // NormalStateLabelProvider used on the state mismatch page.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // This is the same "name" tag value that the door and lock pages set on their trees.
        thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    /**
     * This stays empty because there are no edits held in the page; isDirty is always false.
     */
    @Override
    public void commit(final boolean onSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize(final IManagedForm form) {
        // The form is kept in the inherited managedForm field for use outside this method.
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
        // Returns true, as the other ERAS pages do; the state mismatch page returns false.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // Reusing getDisplayName as the dialog name keeps the dialog's name equal to the page's
        // label.
        final String name = getDisplayName();
        final String message = Messages.handleForcedThresholdMessage;
        // Title and message are the handle-specific strings from Messages; the shell, title,
        // message, name order matches the other ERAS pages.
        final String title   = Messages.handleForcedThresholdTitle;

        // Unlike the door page, this uses the plain ERASThresholdConfigPage.
        final ERASThresholdConfigPage configPage =
                new ERASThresholdConfigPage(thresholdsViewer.getControl().getShell(), title, message, name);
        // Thresholds are loaded before the dialog opens, and open()'s int result is returned
        // unchanged.
        configPage.setExistingThresholds(thresholdList);

        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // This policy class string is returned only by this page among the five.
        return "nbPlcyCls_nbStateMatchHandleSequenceThresh";
    }

    @Override
    protected String getDisplayName() {
        // The name comes from the policy class constant, not from Messages as on the state
        // mismatch page.
        return HandleForcedAccessPolicyClass.NAME;
    }
}
