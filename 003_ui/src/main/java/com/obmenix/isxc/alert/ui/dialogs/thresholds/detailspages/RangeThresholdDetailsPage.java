/*
 * Shows range thresholds, each with both a maximum and a minimum limit, as a table of sensor and
 * policy-block pairs, and opens the range configuration dialog. All state lives in
 * BaseThresholdDetailsPage, which receives the constructor arguments as they are. This class
 * overrides only the column layout, the dialog, the policy class and the display name. Because
 * setupUsersColumns dereferences thresholdsViewer, the base class must create the viewer before it
 * asks for columns.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages.RangeThresholdConfigPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.CurrentReadingLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.EnabledLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.ManagementDeviceLabelProvider;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders.MaxValueLabelProvider;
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
 * Details page for Range Value Threshold details and table of those thresholds
 * 
 */
public class RangeThresholdDetailsPage extends BaseThresholdDetailsPage {

	/**
	 * Policy class identifier handed out by getPolicyClass. The sibling threshold pages return
	 * theirs as literals instead.
	 */
	private static final String NB_PLCY_CLS = "nbPlcyCls_nbRangeThresh";

	public RangeThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> threshList, List<NbSensor> sensors, String sensorCp) {

		super(threshList, sensors, sensorCp);
	}

	/**
	 * Builds nine columns, and the threshold name column is the only one given true as its third
	 * argument. Max appears before min, and each sorts on the policy block by its own key ("max",
	 * "min"). Current reading sorts on the sensor. The widths total 1200, which is one more
	 * 100-wide column than the minimum-value page.
	 */
	@Override
	protected void setupUsersColumns() {

		createColumn(Messages.thresholdName , 225, true,  new ThresholdNameLabelProvider());
        createColumn(Messages.parentDevice, 225, false, new ManagementDeviceLabelProvider());
        createColumn(Messages.monitoredDevice, 150, false, new MonitoredDeviceLabelProvider());
        createColumn(Messages.sensorName, 100, false, new SensorNameLabelProvider());
        createColumn(Messages.sensorCurrentreadingColumnHeader, 100, false, new CurrentReadingLabelProvider(), new PairWithNbSensorSorter());
        createColumn(Messages.sensorMaxValue, 100, false, new MaxValueLabelProvider(), new PairWithNbPolicyBlockSorter("max"));
        createColumn(Messages.sensorMinValue, 100, false, new MinValueLabelProvider(), new PairWithNbPolicyBlockSorter("min"));
        createColumn(Messages.threshEmailAddrs, 100, false, new ThreshEmailsLabelProvider());
        createColumn(Messages.threshEnabled, 100, false, new EnabledLabelProvider());
        
        // Gives the tree the "name" value "rangethreshold" in its SWT data map, which differs from
        // every other threshold page.
        this.thresholdsViewer.getTree().setData("name", "rangethreshold");
	}

    /**
     * Opens the range dialog on the viewer's shell, after preloading the pairs passed in. The
     * dialog's open() result is returned to the caller.
     */
    @Override
    protected int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> threshList) {
        RangeThresholdConfigPage configPage = new RangeThresholdConfigPage(thresholdsViewer.getControl().getShell());
        configPage.setExistingThresholds(threshList);
        return configPage.open();
    }
	
	public void commit(boolean onSave) {
	}

	public void dispose() {
	}

	/**
	 * Saves the managed form into the inherited managedForm field.
	 */
	public void initialize(IManagedForm form) {
		this.managedForm = form;
	}

	/**
	 * This always returns false, so under the Eclipse Forms part contract the form never treats
	 * this page as holding unsaved edits. The empty commit therefore never has pending work.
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
	protected String getPolicyClass() {
	    return NB_PLCY_CLS;
	}

	@Override
	protected String getDisplayName() {
	    return Messages.rangeValueThreshold;
	}
}
