/*
 * Displays state-mismatch-for-time thresholds, where a sensor may stay in an abnormal state for a
 * set time. They appear as a table of sensor and policy-block pairs, and the page opens the
 * corresponding configuration dialog. The constructor forwards all inputs to
 * BaseThresholdDetailsPage, which keeps them. This subclass overrides only the column set, the
 * dialog, the policy class and the display name. Both the columns and the dialog rely on
 * thresholdsViewer, which must exist before they are used.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.StateMismatchForTimeThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.AlertStateLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.DurationLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MonitoredDeviceLabelProvider;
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
 * Details page for State Mismatch For Time Threshold details and table of those thresholds
 * 
 */
public class StateMismatchForTimeThresholdDetailsPage extends BaseThresholdDetailsPage {

	public StateMismatchForTimeThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> threshList,
            List<NbSensor> sensors, String sensorCp) {
		super(threshList, sensors, sensorCp);
	
	}

	/**
	 * Sets up nine columns with widths totalling 1200, and only threshold name passes true. Time
	 * allowed in the abnormal state sorts on the policy block by the key "duration", and current
	 * reading sorts on the sensor. The normal state value column is given no sorter, unlike the
	 * other value columns on this page.
	 */
	@Override
	protected void setupUsersColumns() {
        createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false, new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
        createColumn(Messages.timeAllowedInAbnormalState, 100, false, new DurationLabelProvider(), new PairWithNbPolicyBlockSorter("duration"));
        createColumn(Messages.normalStateValue, 100, false, new AlertStateLabelProvider());
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());
        
        // Records "statemismatchfortimethreshold" as the tree's "name" data, a value no other
        // threshold page uses.
        this.thresholdsViewer.getTree().setData("name", "statemismatchfortimethreshold");
	}

	public void commit(boolean onSave) {
	}

	public void dispose() {
	}

	/**
	 * Stores the managed form in the inherited field, and nothing else in the lifecycle has an
	 * effect.
	 */
	public void initialize(IManagedForm form) {
		this.managedForm = form;
	}

	/**
	 * Always false, so the managed form never considers this page dirty and never relies on commit
	 * to save anything.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
	}

	public void setFocus() {
	}

	public boolean setFormInput(Object input) {
		return false;
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
	}
	
    @Override
    protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> threshList) {
        // The dialog is created on the table's shell so it opens over the same window.
        StateMismatchForTimeThresholdConfigPage configPage = new StateMismatchForTimeThresholdConfigPage(
                thresholdsViewer.getControl().getShell());
        // Loads the existing pairs into the dialog before open() runs, and open()'s result is
        // returned unchanged.
        configPage.setExistingThresholds(threshList);
        return configPage.open();
    }
    
    /**
     * Supplies the state-mismatch-for-time policy class identifier as a literal string.
     */
    @Override
    protected String getPolicyClass() {
        return "nbPlcyCls_nbStateMismatchForTimeThresh";
    }

    @Override
    protected String getDisplayName() {
        return Messages.stateMismatchForTimeThreshold;
    }
}
