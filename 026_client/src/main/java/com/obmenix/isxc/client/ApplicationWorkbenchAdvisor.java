/*
 * Hooks the loading of the client's services into workbench startup and names the window advisor
 * and the first perspective. Both loading phases go through the one ServiceRegistryReader field:
 * preStartup loads synchronously before any window exists, and postStartup loads the rest after
 * the windows have opened.
 */
package com.obmenix.isxc.client;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.obmenix.isxc.services.ServiceRegistryReader;

/**
 * Opens the monitoring perspective. The foreground startup services load before the window creates
 * its views, so that each view finds its model; the background services load once the workbench is up.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String			PERSPECTIVE_ID	= "com.obmenix.isxc.monitoring.monitoringperspective";	//$NON-NLS-1$

	/**
	 * A single instance serves both preStartup and postStartup.
	 */
	private final ServiceRegistryReader	reader			= new ServiceRegistryReader();

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		// The perspective that the first window opens with.
		return PERSPECTIVE_ID;
	}

	@Override
	public void preStartup() {
		// no window, so no status line, exists yet to show the progress in
		reader.loadServices(new NullProgressMonitor());
	}

	@Override
	public void postStartup() {
		// Runs after the windows are open, so the views are already up when these load.
		reader.loadBackgroundServices();
	}
}
