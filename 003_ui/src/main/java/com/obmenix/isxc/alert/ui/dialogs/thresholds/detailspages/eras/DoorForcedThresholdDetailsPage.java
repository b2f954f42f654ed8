/*
 * Sets up the details page for forced door access thresholds on top of BaseThresholdDetailsPage:
 * nine tree columns, a door-specific config dialog, a policy class string and a display name. It
 * is the only page here that overrides getSensorsForAdding, so only sensors whose class path
 * starts with one fixed door sensor prefix are offered when adding thresholds. The display name
 * taken from DoorForcedAccessPolicyClass is also passed to the config dialog as its name argument.
 * The lifecycle methods only store the managed form. The page always reports itself as neither
 * dirty nor stale.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.DoorERASThresholdConfigPage;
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
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.DoorForcedAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details page for Forced Door Access thresholds.
 */
public class DoorForcedThresholdDetailsPage extends BaseThresholdDetailsPage {

    /**
     * Create the details page.
     *
     * @param initialSensors      List of thresholds ({@link NbPolicyBlock}/{@link NbSensor} pairs) that are
     *                            included on this details page.
     * @param allUnitSensors      Full list of all sensors that the unit has.
     * @param stringTableClasspath Sensor class path.
     */
    public DoorForcedThresholdDetailsPage (final List<Pair<NbSensor,NbPolicyBlock>> initialSensors,
                                           final List<NbSensor> allUnitSensors,
                                           final String stringTableClasspath) {
        // The base class keeps the sensor list as allSensors, which getSensorsForAdding filters
        // later.
        super(initialSensors, allUnitSensors, stringTableClasspath);
    }

    @Override
    protected void setupUsersColumns() {
        // The first five columns match the state mismatch page. Only this threshold name column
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
        // This time-allowed column is absent from the state mismatch page. It is drawn by
        // DurationLabelProvider and sorted by a policy-block sorter given the key "duration".
        createColumn(Messages.timeAllowedInAbnormalState,
                100,
                false,
                new DurationLabelProvider(),
                new PairWithNbPolicyBlockSorter("duration"));
        // Under the normal-state header this page uses AlertStateLabelProvider, not
        // NormalStateLabelProvider.
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());

        // The handle, lock access and lock card pages use the same tree tag, which differs from
        // the state mismatch page's tag.
        thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
    }

    /**
     * This is left empty because the page has no unsaved state to commit, consistent with isDirty
     * returning false.
     */
    @Override
    public void commit(final boolean onSave) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize(final IManagedForm form) {
        // This only records the form in the inherited field; the columns and viewer are set up
        // elsewhere.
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
        // Returns true, whereas the state mismatch page returns false for the same call.
        return true;
    }

    @Override
    public void selectionChanged(final IFormPart part, final ISelection selection) {
    }

    @Override
    protected int openConfigPage(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
        // The page's display name becomes the dialog's name argument, so the dialog and the page
        // show the same label.
        final String name = getDisplayName();
        final String message = Messages.doorForcedThresholdMessage;
        final String title   = Messages.doorForcedThresholdTitle;
        // Door thresholds use DoorERASThresholdConfigPage. The handle and lock pages pass the same
        // four arguments to ERASThresholdConfigPage.
        final DoorERASThresholdConfigPage configPage =
                new DoorERASThresholdConfigPage(thresholdsViewer.getControl().getShell(), title, message, name);
        // The selected thresholds are handed over before open(), and open()'s int result is passed
        // straight back.
        configPage.setExistingThresholds(thresholdList);

        return configPage.open();
    }

    @Override
    protected String getPolicyClass() {
        // This is the policy class string that marks a threshold as belonging to this page.
        return "nbPlcyCls_nbStateMatchDoorSequenceThresh";
    }

    @Override
    protected String getDisplayName() {
        return DoorForcedAccessPolicyClass.NAME;
    }

    /**
     * Builds a new list on each call, keeping the sensors from allSensors whose class path begins
     * with the door sensor prefix, in their original order. For example, a path equal to the
     * prefix, or the prefix followed by "/child", is kept. A path under .../nbDoorSensor/ that
     * ends in another segment is dropped. An empty allSensors gives an empty list. The match is a
     * plain string prefix test, so any path that merely extends the prefix text also passes.
     */
    @Override
    protected List<NbSensor> getSensorsForAdding() {
        final List<NbSensor> raDoorSensors = new ArrayList<>();
        for (final NbSensor s : allSensors) {
            if (s.getClassPath().startsWith("/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor/nbAlinkRADoorSensor")) {
                raDoorSensors.add(s);
            }
        }
        return raDoorSensors;
    }
}
