/*
 * Displays below-for-time threshold rules in a tree and opens BelowForTimeThresholdConfigPage for
 * a given list of sensor/policy pairs. The constructor forwards the pairs, all sensors and the
 * classpath to BaseThresholdDetailsPage, which owns thresholdsViewer and createColumn.
 * setupUsersColumns creates nine columns, and three of them are sortable: current reading,
 * duration and minimum value. The later form-part overrides are empty or constant, so the managed
 * form sees the page as always clean and current.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.BelowForTimeThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.DurationLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MinValueLabelProvider;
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
 * The mirror image of AboveForTimeThresholdDetailsPage: a minimum-value column takes the place of
 * the maximum one, and here it is sortable.
 */
@SuppressWarnings({"restriction", "unused", "rawtypes" })
public class BelowForTimeThresholdDetailsPage extends BaseThresholdDetailsPage {

	public BelowForTimeThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors,
			List<NbSensor> allSensors, String sensorClasspath) {
		super(sensors, allSensors, sensorClasspath);
	}
	
	@Override
	protected void setupUsersColumns() {
		// The threshold-name column is the only one that passes true as the third argument.
		createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
		createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
		createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false,
				new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
		// Duration uses the below-for-time heading and is sorted by the "duration" key of a
		// PairWithNbPolicyBlockSorter.
		createColumn(Messages.belowForTimeHeading, 100, false, new DurationLabelProvider(),
				new PairWithNbPolicyBlockSorter("duration"));
		// The minimum is sorted by "min". The above-for-time page leaves its max column unsorted,
		// so the two pages differ here.
		createColumn(Messages.sensorMinValue, 100, false, new MinValueLabelProvider(),
				new PairWithNbPolicyBlockSorter("min"));
		createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());	
		// Sets "belowthreshold" under the "name" key; each sibling page uses its own value.
		thresholdsViewer.getTree().setData("name", "belowthreshold");
	}
	
	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		// Takes its parent shell from thresholdsViewer, so the viewer must already have a control.
		BelowForTimeThresholdConfigPage configPage = new BelowForTimeThresholdConfigPage(thresholdsViewer.getControl().getShell());
		// The existing thresholds reach the dialog before open(); the value open() returns is
		// passed back to the caller as is.
		configPage.setExistingThresholds(thresholdList);
		return configPage.open();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getPolicyClass()
	 */
	@Override
	protected String getPolicyClass() {
		// Fixed policy-class string for this threshold kind; each sibling page returns a different
		// one.
		return "nbPlcyCls_nbMinForTimeThresh";
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getDisplayName()
	 */
	@Override
	protected String getDisplayName() {
		return Messages.belowForTimeThreshold;
	}

	
	////////////////////
	// Not Applicable
	///////////////////
	
	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize(IManagedForm form) {
		// Stores the form in the inherited managedForm field, which is the only state any callback
		// here sets.
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		// Always false, so the managed form never counts this page as modified.
		return false;
	}

	@Override
	public boolean isStale() {
		// Always false, so the form never asks for a refresh on staleness.
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setFocus() {}

	@Override
	public boolean setFormInput(Object input) {
		// Declines any input by returning false.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}
}
