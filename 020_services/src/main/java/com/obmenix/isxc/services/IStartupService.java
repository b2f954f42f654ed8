package com.obmenix.isxc.services;

import java.util.List;
import java.util.Map;

import org.eclipse.ui.services.IDisposable;

/**
 * Every APC model should have a model implementation class, which the workbench
 * creates when APC is loaded, and model service objects which make up the model
 * 
 * This startup class is a factory and memory scope for the model service
 * objects. It controls the loading/unloading of each service, and also provides
 * the service objects to the application
 * 
 * This class is registered in an extension in the org.eclipse.ui.services
 * extension point, of the particular feature.
 */
public interface IStartupService extends IDisposable{

	/**
	 * Do the work of loading up the object and loading a specific model
	 * 
	 * Guaranteed that all required services will be loaded before this call is
	 * made
	 * 
	 */
	public boolean loadModel();

	/**
	 * return the name of the task that this model object run's
	 * 
	 * @return
	 */
	public String getTaskMessage();

	/**
	 * Shutdown the model, this should include killing all threads that this model
	 * spawned
	 */
	public void unloadModel();

	/**
	 * sub classes should override this method if they wish to indicate models
	 * that must be loaded before they are
	 * 
	 * @return a list of services that need to be loaded before this class can be
	 *         loaded or null if none
	 */
	public List<Class> loadAfter();

	/**
	 * Returns true if the service requested can actually be obtained by the
	 * player - for security reasons, some services may be available only to some
	 * groups of players, if this method returns false then the application will
	 * behave as if this object isn't present
	 */
	public boolean hasPermission();

	/**
	 * Returns true if the model service should be loaded in a background thread with
	 * the other background services, as identified by the return code from
	 * {@link #getBackgroundLoadingKey()}
	 * 
	 * 
	 * Default behaviour for models is that we load this model on the
	 * foreground thread.
	 */
	public boolean isBackgroundLoading();

	/**
	 * Returns a key that identifies which other background services should be
	 * loaded in parallel within the same thread context.
	 * 
	 * 
	 * Default behaviour for models is that we load this model on the
	 * foreground thread.
	 */
	public String getBackgroundLoadingKey();

	/**
	 * Set by the service factory to the model object dependencies for this object
	 * 
	 * @param dependencies
	 */
	public void setModelDependencies(
			Map<Class<IStartupService>, IStartupService> dependencies);

	/**
	 * Returns what setModelDependencies stored, or null if it has not been called.
	 */
	public Map<Class<IStartupService>, IStartupService> getModelDependencies();

	/**
	 * True only after setLoaded(true). dispose() unloads the model only in this state.
	 */
	public boolean isLoaded();

	/**
	 * This flag is separate from isLoaded, so a service can be loading without being loaded yet.
	 */
	public boolean isLoading();

	/**
	 * Set by the loading code so that callers can tell when a load is in progress.
	 */
	void setLoading(boolean isLoading);

	/**
	 * This boolean controls if the service has been loaded. <code>True</code>
	 * indicates that the service has been loaded. <code>False</code>
	 * indicates that the service has not yet been loaded
	 * 
	 * @param isLoaded
	 *            true/false
	 */
	void setLoaded(boolean isLoaded);

	/**
	 * Replaces any listeners registered earlier instead of adding to them.
	 */
	public void setLifeCycleListeners(List<IStartupServiceLifeCycleListener> listeners);

}
