/*
 * Shows max-value threshold rules in a tree and opens MaxValueThresholdConfigPage for a given set
 * of sensor/policy pairs. Construction only forwards the sensor data to BaseThresholdDetailsPage.
 * setupUsersColumns lays out eight columns: current reading is sorted through the sensor sorter,
 * and the maximum through the policy-block sorter keyed on "max". openConfigPage parents the
 * dialog on the tree's shell and returns open()'s result. The form callbacks report the page as
 * never dirty or stale and otherwise only keep the managed form.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.MaxValueThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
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
 * Has the same columns as AboveForTimeThresholdDetailsPage minus the duration column, and here the
 * max column is sortable.
 */
@SuppressWarnings({"restriction", "unused", "rawtypes" })
public class MaxValueThresholdDetailsPage extends BaseThresholdDetailsPage {

	public MaxValueThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors,
			List<NbSensor> allSensors, String sensorClasspath) {
		super(sensors, allSensors, sensorClasspath);
	}
	
	@Override
	protected void setupUsersColumns() {
		// This first column passes true as the third argument, and every column after it passes
		// false.
		createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
		createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
		createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false,
				new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
		// Sorted by PairWithNbPolicyBlockSorter using the "max" key, while the email and enabled
		// columns below get no sorter.
		createColumn(Messages.sensorMaxValue, 100, false, new MaxValueLabelProvider(),
				new PairWithNbPolicyBlockSorter("max"));
		createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());	
		// Marks the tree with "maxthreshold" under "name", a value no other page in this package
		// uses.
		thresholdsViewer.getTree().setData("name", "maxthreshold");
	}

	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		// thresholdsViewer must already have a control, because its shell becomes the dialog's
		// parent.
		MaxValueThresholdConfigPage configPage = new MaxValueThresholdConfigPage(thresholdsViewer.getControl().getShell());
		// Sets the existing thresholds before open(), and returns open()'s result to the caller
		// unchanged.
		configPage.setExistingThresholds(thresholdList);
		return configPage.open();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getPolicyClass()
	 */
	@Override
	protected String getPolicyClass() {
		// Policy-class string that sets this page's threshold kind apart from the sibling pages.
		return "nbPlcyCls_nbMaxThresh";
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getDisplayName()
	 */
	@Override
	protected String getDisplayName() {
		return Messages.maxValueThreshold;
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
		// Keeps the form in the inherited managedForm field; the other callbacks hold no state.
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		// Always false, so commit, which is empty, is never needed to save anything.
		return false;
	}

	@Override
	public boolean isStale() {
		// Always false, so the form never marks this part as stale.
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setFocus() {}

	@Override
	public boolean setFormInput(Object input) {
		// Returns false for every input, so none is taken.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}
}
