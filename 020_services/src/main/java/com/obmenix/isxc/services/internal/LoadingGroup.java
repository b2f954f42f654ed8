/*
 * Loads a group's services in the background on a single-thread executor. Three kinds of task are
 * queued: a start task that sets the timers and the loadedServices list, one task per service, and
 * a closing task that logs the total time and notifies listeners. Because the executor runs tasks
 * one at a time in submission order, services load in list order and the start task always runs
 * first. Any service task that gets false or an exception shows an error dialog on the UI thread,
 * disposes the recorded services and exits. The listener list is shared by reference with every
 * service.
 */
package com.obmenix.isxc.services.internal;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.services.ILoadingGroup;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.services.IStartupServiceLifeCycleListener;
import com.obmenix.isxc.services.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Class: LoadingGroup 
 * Purpose: Groups a collection of models that need to get loaded 
 * 			together.
 *
 */
public class LoadingGroup implements ILoadingGroup {

	private final List<IStartupService> services;
	private final String key;
	/**
	 * A copy-on-write list, so the fire methods on the executor thread iterate a snapshot while
	 * addListener or removeListener change it from other threads.
	 */
	private final List<IStartupServiceLifeCycleListener> listeners;
	protected long groupstarttime;
	protected long totalTimeStart;
	protected static final Logger LOGGER = Logger.getInstance();
	private final ExecutorService executor;
	
	public LoadingGroup(String key,List<IStartupService> services) {
		this.key = key;
		this.services = services;
		this.listeners = new CopyOnWriteArrayList<IStartupServiceLifeCycleListener>();
		// One worker thread runs the queued tasks in order; load shuts the executor down, so a
		// second call to load would have its tasks rejected.
		executor = Executors.newSingleThreadExecutor();
	}
	
	@Override
	public List<IStartupService> getServices() {
		return services;
	}



	/**
	 * True as soon as any service reports it is loading; an empty group gives false.
	 */
	public boolean isLoading() {
		boolean loading = false;
		for (final IStartupService service : services) {
			if(service.isLoading()){
				loading = true;
				break;
			}
		}
		return loading;
	}
	
	
	/**
	 * Services without permission are ignored, so a group of only such services, or an empty
	 * group, counts as loaded.
	 */
	public boolean isLoaded()
	{
		boolean loaded = true;
		for (final IStartupService service : services) {
			if(!service.isLoaded() && service.hasPermission()){
				loaded = false;
				break;
			}
		}
		return loaded;
	}
	
	public String getKey() {
		return key;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.ILoadingGroup#getExecutor()
	 */
	@Override
	public ExecutorService getExecutor() {
		return executor;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void load() {
		Runnable runnable = new Runnable() {
			public void run() {
				groupstarttime = System.nanoTime();
				totalTimeStart = System.currentTimeMillis();
				// The list is created inside the first task, which runs before every service task,
				// so they never see it unset.
				loadedServices = new ArrayList<IStartupService>();
				fireGroupingLoading();
			}
		};
		executor.execute(runnable);
		for (final IStartupService service : services) {
				
		        final  Callable<Boolean> callable = new Callable<Boolean>() {
		            public Boolean call() {
		        	boolean result = false;
		            List<Class> loadAfter = service.loadAfter();
					
					Map<Class<IStartupService>, IStartupService> dependencies = new HashMap<Class<IStartupService>, IStartupService>();
					if(loadAfter != null && !loadAfter.isEmpty()){
						for (Class<IStartupService> dependency : loadAfter) {
							dependencies.put(dependency,
									(IStartupService) PlatformUI.getWorkbench().getService(dependency));
						}
						service.setModelDependencies(dependencies);
					}
					// only load services the user has permission for
					if (service.hasPermission()) {
						// Loading is flagged before the begin event so that getLoadingMessage
						// returns this service's message while it loads.
						service.setLoading(true);
						fireServiceLoading(service);
						long starttime = System.nanoTime();
						long startmillis = System.currentTimeMillis();
						service.setLifeCycleListeners(listeners);
						// The service is recorded before loadModel runs, so a service whose own
						// load fails is also disposed.
						loadedServices.add(service);
						result = service.loadModel();
						long endtime = System.nanoTime();
						long endmillis = System.currentTimeMillis();
						service.setLoading(false);
						service.setLoaded(true);
						long milliseconds = endmillis - startmillis;
						long minutes = (milliseconds / 1000) / 60;
						long seconds = (milliseconds / 1000) % 60;
						if(service.getTaskMessage() != null && !service.getTaskMessage().trim().isEmpty() && milliseconds > 3000){
							Logger.getInstance().logInfo(service.getTaskMessage() + ": " + minutes + " minutes " + seconds + " seconds");
							
						}
						fireServiceLoaded(service, (endtime - starttime));
						return result;
					}
					// A service without permission counts as success, so skipping it never
					// triggers the exit path.
					return true;
					
		            
		        }
		        };
		        executor.execute(new Runnable() {
					
					public void run() {
						boolean result = false;
						try{
							result = callable.call();
						}
						catch(Exception e)
						{
							Logger.getInstance().logError("Error " + service.getTaskMessage(), e);
						}
						// Reached when loadModel returned false or threw; syncExec waits for the
						// modal dialog to close before the services are disposed and the process
						// exits.
						if (!result) {
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow().getShell(),
											Messages.loadingServicesErrorTitle, Messages.loadingServicesErrorMessage);
								}
							});
							for (IStartupService iStartupService : loadedServices) {
								iStartupService.dispose();
							}
							System.exit(1);
						}
					}
				});
				
			}
		
		// Runs after every service task, so the logged total covers the whole group, using the
		// same minutes and seconds split as the per-service log.
		runnable = new Runnable() {
			public void run() {
				long totalTimeEnd = System.currentTimeMillis();
				long milliseconds = totalTimeEnd - totalTimeStart;
				long minutes = (milliseconds / 1000) / 60;
				long seconds = (milliseconds / 1000) % 60;
				Logger.getInstance().logInfo("Total Background Loading: " + minutes + " minutes " + seconds + " seconds");
				long groupendtime = System.nanoTime();
				fireGroupLoaded(groupendtime - groupstarttime);
				loadedServices.clear();
			}
		};
		executor.execute(runnable);
		// Already queued tasks still run, but no new ones are accepted.
		executor.shutdown();
	}
	
	private Collection<IStartupService> loadedServices;
	
	protected void fireServiceLoaded(IStartupService service, long loadTime) {
		for (IStartupServiceLifeCycleListener listener : this.listeners) {
			listener.modelLoadingEnd(loadTime);
		}
	}

	protected void fireServiceLoading(IStartupService service) {
		for (IStartupServiceLifeCycleListener listener : this.listeners) {
			listener.modelLoadingBegin(service.getTaskMessage());
		}
	}
	
	protected void fireGroupLoaded(long time)
	{
		for(IStartupServiceLifeCycleListener listener:this.listeners)
		{
			listener.loadingGroupLoadingComplete(time);
		}
	}
	
	protected void fireGroupingLoading()
	{
		for(IStartupServiceLifeCycleListener listener:this.listeners)
		{
			listener.loadingGroupLoadingBegin(getKey() + " Loading...");
		}
	}
	
	/**
	 * Duplicates are ignored, and the whole shared list is handed to every service again after
	 * each change.
	 */
	public void addListener(IStartupServiceLifeCycleListener listener)
	{
		if(!this.listeners.contains(listener))
			this.listeners.add(listener);
		for (final IStartupService service : services) {
			service.setLifeCycleListeners(this.listeners);
		}
	}
	
	public void removeListener(IStartupServiceLifeCycleListener listener)
	{
		this.listeners.remove(listener);
		for (final IStartupService service : services) {
			service.setLifeCycleListeners(this.listeners);
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.ILoadingGroup#getLoadingMessage()
	 */
	@Override
	public String getLoadingMessage() {
		// Returns the task message of the first service, in list order, that is loading, or null
		// when none is loading.
		for (final IStartupService service : this.getServices()) {
			if(service.isLoading())
				return service.getTaskMessage();
		}
		return null;
	}

}
