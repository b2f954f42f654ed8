/*
 * Maps the state-mismatch-for-time threshold type to its fixed policy-class identifier and its
 * localized display name from Messages.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.policyclasses;

import com.obmenix.isxc.alert.ui.Messages;

public class StateMismatchForTimePolicyClass implements IPolicyClass {

	@Override
	public String getBotzwareName() {
		return "nbPlcyCls_nbStateMismatchForTimeThresh";
	}

	@Override
	public String getDisplayName() {
		return Messages.stateMismatchForTimeThreshold;
	}

}
