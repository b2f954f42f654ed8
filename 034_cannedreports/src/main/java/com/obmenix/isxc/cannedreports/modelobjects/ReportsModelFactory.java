/*
 * Supplies the reports model to the workbench service locator. A request for IReportsModel builds
 * a new ReportsModel, which reads the extension registry; any other interface gets null.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Creates the reports model.
 */
public class ReportsModelFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		return serviceInterface.equals(IReportsModel.class) ? new ReportsModel() : null;
	}
}
