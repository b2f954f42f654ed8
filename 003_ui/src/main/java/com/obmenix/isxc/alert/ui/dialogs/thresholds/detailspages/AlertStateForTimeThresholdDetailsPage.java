/*
 * Lists alert-state-for-time thresholds in a tree and opens the matching config dialog, building
 * on BaseThresholdDetailsPage. The constructor only forwards its three arguments to the base
 * class. setupUsersColumns adds nine columns: two are sortable, current reading by a sensor sorter
 * and duration by a policy-block sorter. openConfigPage hands the chosen thresholds to an
 * AlertStateForTimeThresholdConfigPage and passes back the result of open(). The remaining
 * form-part callbacks are empty or return false, apart from initialize.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.AlertStateForTimeThresholdConfigPage;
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
 * Shares its column layout with AlertStateThresholdDetailsPage, with an extra duration column
 * placed before the alert-state value.
 */
@SuppressWarnings({"unused", "rawtypes" })
public class AlertStateForTimeThresholdDetailsPage extends BaseThresholdDetailsPage {

	public AlertStateForTimeThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors,
			List<NbSensor> allSensors, String sensorClasspath) {
		super(sensors, allSensors, sensorClasspath);
	}

	@Override
	protected void setupUsersColumns() {
		// The name column passes true as the third argument, while every later column passes
		// false. Its 225 width matches the parent-device column.
		createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
		createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
		createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		// Sorted with PairWithNbSensorSorter; the label providers alone decide what the other,
		// unsorted columns show.
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false,
				new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
		// The duration column is headed with the time-allowed-in-state text rather than a generic
		// duration label, and it is sorted on the "duration" key.
		createColumn(Messages.timeAllowedInState, 100, false, new DurationLabelProvider(),
				new PairWithNbPolicyBlockSorter("duration"));
		// The alert-state column has no sorter, so ordering by it is not set up here.
		createColumn(Messages.alertStateValue, 100, false, new AlertStateLabelProvider());
		createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());	
		// The "name" data value "astimethreshold" differs from the "asthreshold" value used by the
		// plain alert-state page.
		thresholdsViewer.getTree().setData("name", "astimethreshold");
	}

	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		// The dialog's parent shell comes from thresholdsViewer, which must already exist when
		// this is called.
		AlertStateForTimeThresholdConfigPage configPage = new AlertStateForTimeThresholdConfigPage(thresholdsViewer.getControl().getShell());
		// Gives the dialog the existing thresholds before open(), whose return code goes straight
		// back to the caller.
		configPage.setExistingThresholds(thresholdList);
		return configPage.open();
	}

	@Override
	protected String getPolicyClass() {
		// Policy-class string for this threshold kind, written inline here, whereas
		// AlertStateThresholdDetailsPage keeps its string in a constant.
		return "nbPlcyCls_nbStateMatchForTimeThresh";
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getDisplayName()
	 */
	@Override
	protected String getDisplayName() {
		return Messages.alertStateForTimeThreshold;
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
		// Keeps the managed form in the inherited field; this is the only state that any lifecycle
		// callback sets.
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		// Always false, so the form never calls commit for this page, and commit is empty anyway.
		return false;
	}

	@Override
	public boolean isStale() {
		// Always false, so the form does not mark this part for refresh.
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
		// Rejects every form input by returning false, whatever the object is.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {

	}

}
