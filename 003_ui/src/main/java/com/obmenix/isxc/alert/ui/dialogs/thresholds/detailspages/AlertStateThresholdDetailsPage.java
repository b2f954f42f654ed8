/*
 * Presents alert-state threshold rules (state match without a time limit) in a tree and opens
 * AlertStateThresholdConfigPage for the rows it is given. All data comes in through the
 * constructor and is passed unchanged to BaseThresholdDetailsPage. setupUsersColumns builds eight
 * columns, and only current reading is sortable. The policy class is held in a private constant
 * that getPolicyClass returns. The form lifecycle methods report no dirty or stale state and only
 * record the managed form.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.AlertStateThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.AlertStateLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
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
 * This is the one page in the package that has no duration column and no sorted value column.
 */
@SuppressWarnings({"restriction", "unused", "rawtypes" })
public class AlertStateThresholdDetailsPage extends BaseThresholdDetailsPage {
	// Policy-class string returned by getPolicyClass; the other pages write their string inline.
	private static final String NB_PLCY_CLS = "nbPlcyCls_nbStateMatchThresh";

	public AlertStateThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors,
			List<NbSensor> allSensors, String sensorClasspath) {
		super(sensors, allSensors, sensorClasspath);
	}

	@Override
	protected void setupUsersColumns() {
		// Only this first column passes true as the third argument; the rest pass false.
		createColumn(Messages.thresholdName, 225, true, new ThresholdNameLabelProvider());
		createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
		createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		// The current-reading column is the only one here with a sorter (PairWithNbSensorSorter).
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false,
				new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
		// The alert-state value column comes straight after current reading because there is no
		// duration column between them.
		createColumn(Messages.alertStateValue, 100, false, new AlertStateLabelProvider());
		createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());	
		// Sets "asthreshold" under the tree's "name" key; each page in this package uses its own
		// value.
		thresholdsViewer.getTree().setData("name", "asthreshold");
	}

	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		// The viewer's control must exist, since its shell becomes the dialog's parent.
		AlertStateThresholdConfigPage configPage = new AlertStateThresholdConfigPage(thresholdsViewer.getControl().getShell());
		// The thresholds are set before open() so the dialog starts with them, and open()'s result
		// is returned unchanged.
		configPage.setExistingThresholds(thresholdList);
		return configPage.open();
	}

	@Override
	protected String getPolicyClass() {
		return NB_PLCY_CLS;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BaseThresholdDetailsPage#getDisplayName()
	 */
	@Override
	protected String getDisplayName() {
		return Messages.alertStateThreshold;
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
		// Keeps the form reference in the inherited managedForm field; every other callback in
		// this group is empty or returns false.
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		// Always false, so the form never treats this page as holding unsaved edits.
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
	public boolean setFormInput(Object input) {
		// Returns false for any input, so the form treats it as not accepted.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}
}
