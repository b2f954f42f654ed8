/*
 * Describes the unscheduled key-access lock threshold type, exposing its policy-class identifier
 * and localized name both as constants and through the interface methods.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.policyclasses.eras;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.policyclasses.IPolicyClass;

public class LockKeyAccessPolicyClass implements IPolicyClass {

	public final static String CLASSNAME = "nbPlcyCls_nbStateMatchForTimeFromSensorKeyThresh";
	/**
	 * Copied from Messages when this class is initialized.
	 */
	public final static String NAME = Messages.lockUnscheduledKeyAccessName;

	@Override
	public String getBotzwareName() {
		return CLASSNAME;
	}

	@Override
	public String getDisplayName() {
		return NAME;
	}

}
