/*
 * Asks the workbench evaluation service to re-check the hasParentGroup expression each time its
 * owner reports a selection change.
 */
package com.obmenix.isxc.maps.ui.internal.views.editmode;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

public class HasParentGroupEvaluator {

	public HasParentGroupEvaluator() {}

	public void selectionChanged() {
		evaluate();
	}

	private void evaluate() {
		((IEvaluationService) PlatformUI.getWorkbench().getAdapter(IEvaluationService.class)).requestEvaluation("com.obmenix.isxc.maps.ui.hasParentGroup");
	}
}
