package com.obmenix.isxc.client;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.obmenix.isxc.services.ServiceRegistryReader;

/**
 * Opens the monitoring perspective and, once the workbench is up, loads the startup services.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String	PERSPECTIVE_ID	= "com.obmenix.isxc.monitoring.monitoringperspective";	//$NON-NLS-1$

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public void postStartup() {
		IProgressMonitor monitor = getWorkbenchConfigurer()
				.getWindowConfigurer(getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow())
				.getActionBarConfigurer().getStatusLineManager().getProgressMonitor();
		ServiceRegistryReader reader = new ServiceRegistryReader();
		reader.loadServices(monitor);
		reader.loadBackgroundServices();
	}
}
