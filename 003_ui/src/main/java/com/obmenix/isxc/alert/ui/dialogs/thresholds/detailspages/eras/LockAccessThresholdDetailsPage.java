/*
 * Configures the details page for unscheduled access thresholds, kept under the lock access policy
 * class, on top of BaseThresholdDetailsPage. It sets nine tree columns with sorters on current
 * reading and duration. It opens an ERASThresholdConfigPage with the unscheduled-access title and
 * message, and gives the base class its policy class string and display name. The display name
 * from LockAccessPolicyClass is also the name argument passed to the dialog. The lifecycle
 * overrides just store the managed form and report no dirty or stale state.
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
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details page for Unscheduled Access (called "Lock Access" in the policy class) thresholds.
 */
public class LockAccessThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Create the details page.
     *
     * @param initialSensors      List of thresholds ({@link NbPolicyBlock}/{@link NbSensor} pairs) that are
     *                            included on this details page.
     * @param allUnitSensors      Full list of all sensors that the unit has.
     * @param stringTableClasspath Sensor class path.
     */
    public LockAccessThresholdDetailsPage (final List<Pair<NbSensor,NbPolicyBlock>> initialSensors,
                                     final List<NbSensor> allUnitSensors,
                                     final String stringTableClasspath) {
        // The three arguments go straight to the base class; this page keeps no fields of its own.
        super(initialSensors, allUnitSensors, stringTableClasspath);
    }

    @Override
    protected void setupUsersColumns() {
        // These are the same nine columns, widths and providers as the door and handle pages. The
        // threshold name column alone passes true as the third argument.
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader,
                100,
                false,
                new CurrentReadingLabelProvider(),
                new PairWithNbSensorSorter());
        // The duration column gets a policy-block sorter with the key "duration" and the
        // DurationLabelProvider.
        createColumn(Messages.timeAllowedInAbnormalState,
                100,
                false,
                new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // The normal-state column is filled by AlertStateLabelProvider, as on the other ERAS
        // pages.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // The tree tag value is shared with the other ERAS pages and differs from the state
        // mismatch page's value.
        thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    /**
     * Nothing is committed because the page holds no edits, in line with isDirty returning false.
     */
    @Override
    public void commit(final boolean onSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize(final IManagedForm form) {
        // Only the inherited managedForm reference is set here.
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
        // Returns true, matching the other ERAS pages and unlike the state mismatch page.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // The display name is reused as the dialog's name so both show the same label.
        final String name = getDisplayName();
        final String message = Messages.unscheduledAccessThresholdMessage;
        // The title and message use the unscheduled-access strings, not anything derived from the
        // lock access class name.
        final String title   = Messages.unscheduledAccessThresholdTitle;

        // Same config page class and arguments as the handle and lock card pages. Only the title
        // and message differ.
        final ERASThresholdConfigPage configPage =
                new ERASThresholdConfigPage(thresholdsViewer.getControl().getShell(), title, message, name);
        // The selected thresholds are set before open(), whose int result is returned to the
        // caller as is.
        configPage.setExistingThresholds(thresholdList);

        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // This is the policy class string for this threshold type; the lock card page's string
        // differs from it by an extra "Swipe" segment.
        return "nbPlcyCls_nbStateMatchForTimeFromSensorThresh";
    }

    @Override
    protected String getDisplayName() {
        // Display name constant from LockAccessPolicyClass, shared with the config dialog above.
        return LockAccessPolicyClass.NAME;
    }
}
