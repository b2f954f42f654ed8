/*
 * Loads the group's services one at a time and keeps the SWT event loop running while each one
 * loads, so it must be called on a UI thread where Display.getCurrent() is not null. For each
 * service, the services named by loadAfter are looked up in the workbench and passed in, and then
 * loadModel runs in a Job. The caller pumps UI events until that job has a result. A failed load
 * shows an error dialog, disposes the services loaded so far and exits the process. When every
 * service is done, listeners receive the group's elapsed nanoseconds.
 */
package com.obmenix.isxc.services.internal;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.services.Messages;
import com.obmenix.isxc.services.StartUpError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Class: ForeGroundLoadingGroup 
 * Purpose: Loads the services of a group one after another while 
 * 			reporting progress to a monitor and keeping the UI responsive.
 *
 */
public class ForeGroundLoadingGroup extends LoadingGroup{
	
	private final IProgressMonitor monitor;

	public ForeGroundLoadingGroup(String key,List<IStartupService> services,IProgressMonitor monitor) {
		super(key,services);
		this.monitor = monitor;
	}
	
	
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.internal.LoadingGroup#load()
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void load() {
		long groupstarttime = System.nanoTime();
		Thread modelThread = new Thread("Foreground Service Loading");
		// The task has one unit per service plus one, and that extra unit is used at once: with 3
		// services the total is 4, and each permitted service adds 1 after it loads; skipped
		// services add nothing.
		monitor.beginTask(Messages.startingConsoleMessage, getServices().size()+1);
		monitor.worked(1);
		Collection<IStartupService> loadedServices = new ArrayList<IStartupService>();
		for (final IStartupService service : getServices()) {
			
			List<Class> loadAfter = service.loadAfter();
			
			Map<Class<IStartupService>, IStartupService> dependencies = new HashMap<Class<IStartupService>, IStartupService>();
			// Dependencies are only set when loadAfter is non-empty, and each listed class is
			// resolved as a workbench service.
			if(loadAfter != null && !loadAfter.isEmpty()){
				for (Class<IStartupService> dependency : loadAfter) {
					dependencies.put(dependency,
							(IStartupService) PlatformUI.getWorkbench().getService(dependency));
				}
				service.setModelDependencies(dependencies);
			}
			// only load services the user has permission for
			if (service.hasPermission()) {
				monitor.setTaskName(service.getTaskMessage());
				// Returns OK after marking the service loaded, or CANCEL when loadModel returns
				// false; an exception thrown out of run reaches job.getResult() as an error
				// status, which the checks below inspect.
				Job job = new Job("Loading model [" + service.getClass().getName() + "]") {
					@Override
					protected IStatus run(IProgressMonitor mon) {
						long starttime = System.currentTimeMillis();
						if (service.loadModel()) {
							service.setLoaded(true);
							long endtime = System.currentTimeMillis();
							
							long milliseconds = endtime - starttime;
							// Whole seconds are split into minutes and remainder, so 125000 ms
							// gives 2 minutes 5 seconds; it is logged only above 3000 ms and with
							// a non-blank task message.
							long minutes = (milliseconds / 1000) / 60;
							long seconds = (milliseconds / 1000) % 60;
							if(service.getTaskMessage() != null && !service.getTaskMessage().trim().isEmpty() && milliseconds > 3000)
							Logger.getInstance().logInfo(service.getTaskMessage() + ": " + minutes + " minutes " + seconds + " seconds");
							return Status.OK_STATUS;
						}
						return Status.CANCEL_STATUS;
					}

				};
				job.setThread(modelThread);
				job.schedule();
				// keep processing UI events until the job has finished
				while(job.getResult() == null)
				{
					// getResult() stays null until the job finishes, so this loop keeps
					// dispatching UI events rather than blocking the display thread.
					Display.getCurrent().readAndDispatch();
				}
				// A false from loadModel, or an error other than StartUpError, ends the whole
				// application. Only services that loaded earlier are disposed before exit.
				if (job.getResult() == Status.CANCEL_STATUS || (job.getResult().getSeverity() == IStatus.ERROR
						&& !(job.getResult().getException() instanceof StartUpError))) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(),
							Messages.loadingServicesErrorTitle, Messages.loadingServicesErrorMessage);
					for (IStartupService iStartupService : loadedServices) {
						iStartupService.dispose();
					}
					System.exit(1);
				}
				// A StartUpError supplies its own title and description for the dialog instead of
				// the generic messages.
				if (job.getResult().getException() instanceof StartUpError) {
					StartUpError error = (StartUpError) job.getResult().getException();
					MessageDialog.openError(Display.getCurrent().getActiveShell(),
							error.getTitle(), error.getDescription());
					for (IStartupService iStartupService : loadedServices) {
						iStartupService.dispose();
					}
					System.exit(1);
				}
				// A service is recorded only after it loads without error, so a later failure
				// disposes exactly the services that loaded before it.
				loadedServices.add(service);
				monitor.worked(1);
			}
		}
		loadedServices.clear();
		loadedServices = null;
		monitor.done();
		long groupendtime = System.nanoTime();
		// Listeners get nanoseconds measured across the whole loop, including time spent waiting
		// in the event loop.
		fireGroupLoaded(groupendtime - groupstarttime);
	}



}
