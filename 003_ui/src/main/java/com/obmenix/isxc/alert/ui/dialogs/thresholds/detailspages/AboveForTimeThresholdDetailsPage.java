/*
 * Shows above-for-time threshold rules as a tree of columns and opens the matching config dialog,
 * relying on BaseThresholdDetailsPage for the rest. The constructor hands the sensor/policy pairs,
 * the full sensor list and the classpath straight to the base class. setupUsersColumns defines
 * nine columns, each with its own label provider, and two of them also get a sorter.
 * openConfigPage parents its dialog on the tree's shell. The form-part callbacks at the end do
 * nothing beyond keeping the managed form.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.AboveForTimeThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.DurationLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MaxValueLabelProvider;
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
 * The managed form never sees this page as dirty or stale, so changes to thresholds cannot reach
 * the data through commit.
 */
@SuppressWarnings({"restriction", "unused", "rawtypes" })
public class AboveForTimeThresholdDetailsPage extends BaseThresholdDetailsPage {

	public AboveForTimeThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors,
			List<NbSensor> allSensors, String sensorClasspath) {
		super(sensors, allSensors, sensorClasspath);
	}

	@Override
	protected void setupUsersColumns() {
		// Only this threshold-name column passes true as the third argument; every other column
		// passes false.
		createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
		createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
		createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		// The current-reading column gets a PairWithNbSensorSorter. Columns created with only four
		// arguments get no sorter of their own here.
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false,
				new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
		// Duration is sorted by a PairWithNbPolicyBlockSorter keyed on "duration". The max-value
		// column below has no sorter on this page, unlike MaxValueThresholdDetailsPage, which
		// sorts it by "max".
		createColumn(Messages.aboveForTimeHeading, 100, false, new DurationLabelProvider(),
				new PairWithNbPolicyBlockSorter("duration"));
		createColumn(Messages.sensorMaxValue, 100, false, new MaxValueLabelProvider());
		createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());	
		// Tags the tree under the key "name" with "abovethreshold". Each page in this package sets
		// a different value, so the trees can be told apart by it.
		thresholdsViewer.getTree().setData("name", "abovethreshold");
	}

	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		// Uses thresholdsViewer's shell, so the viewer must already have a control when this runs.
		AboveForTimeThresholdConfigPage configPage = new AboveForTimeThresholdConfigPage(thresholdsViewer.getControl().getShell());
		// The existing thresholds are set before open(), and open()'s result is returned to the
		// caller unchanged.
		configPage.setExistingThresholds(thresholdList);
		return configPage.open();
	}

	@Override
	protected String getPolicyClass() {
		// Fixed policy-class string for this kind of threshold; each sibling page returns its own.
		return "nbPlcyCls_nbMaxForTimeThresh";
	}

	@Override
	protected String getDisplayName() {
		return Messages.aboveForTimeThreshold;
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
		// Stores the form in the inherited managedForm field; no other callback in this group does
		// any work.
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		// Always false, so the managed form never treats this page as holding unsaved changes.
		return false;
	}

	@Override
	public boolean isStale() {
		// Always false, so the form never asks this part to refresh because it is stale.
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public boolean setFormInput(Object input) {
		// Returning false tells the form that this part did not take the input.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}
}
