/*
 * Lists minimum-value thresholds as a table of sensor and policy-block pairs and opens the dialog
 * for editing them. The constructor passes the pairs, the sensor list and the sensorCp string
 * unchanged to BaseThresholdDetailsPage. This subclass only fills in the pieces specific to this
 * threshold type: the column set, the dialog to open, the policy class identifier and the display
 * name. setupUsersColumns and openConfigPage both read thresholdsViewer, so the viewer and its
 * control must already exist before either runs.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.MinValueThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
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
 * Details page for Minimum Value Threshold details and table of those thresholds
 * 
 */
public class MinValueThresholdDetailsPage extends BaseThresholdDetailsPage {

	

    public MinValueThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> threshList, List<NbSensor> sensors, String sensorCp) {
		super(threshList, sensors, sensorCp);
		
	}

	/**
	 * Adds eight columns in display order, and only the threshold name column passes true as the
	 * third argument. Current reading sorts on the sensor half of each pair, and minimum value
	 * sorts on the policy-block half with the key "min". The remaining columns take no sorter
	 * argument. The widths total 1100 (225 + 225 + 150 + 5 × 100).
	 */
	@Override
	protected void setupUsersColumns() {

		createColumn(Messages.thresholdName , 225, true,  new ThresholdNameLabelProvider());
	    createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
		createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
		createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false, new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
	    createColumn(Messages.sensorMinValue, 100, false, new MinValueLabelProvider(), new PairWithNbPolicyBlockSorter("min"));
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
		createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());
		
		// Stores "minthreshold" under the "name" key in the tree widget's SWT data map, so a
		// lookup by that key tells this table apart from the sibling pages' tables.
		this.thresholdsViewer.getTree().setData("name", "minthreshold");
	}

	
	public void commit(boolean onSave) {
	}

	public void dispose() {
	}

	/**
	 * Keeps the managed form in the inherited field, while the other part callbacks here change
	 * nothing.
	 */
	public void initialize(IManagedForm form) {
		this.managedForm = form;
	}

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
	
	/**
	 * The dialog is parented on the table's own shell and seeded with the given pairs. This method
	 * returns whatever open() returns.
	 */
	@Override
	protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> threshList) {
		MinValueThresholdConfigPage configPage = new MinValueThresholdConfigPage(thresholdsViewer.getControl().getShell());
		configPage.setExistingThresholds(threshList);
		return configPage.open();
	}
	
	@Override
	protected String getPolicyClass() {
	    return "nbPlcyCls_nbMinThresh";
	}

	@Override
	protected String getDisplayName() {
	    return Messages.minValueThreshold;
	}
}
