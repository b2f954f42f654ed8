package com.obmenix.isxc.services;

import com.obmenix.isxc.logging.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every SDV model should have a model implementation class, which the workbench
 * creates when SDV is loaded, and model service objects which make up the model
 * 
 * This startup class is a factory and memory scope for the model service
 * objects. It controls the loading/unloading of each service, and also provides
 * the service objects to the application
 * 
 * This class is registered in a services extension of the particular feature
 */
public abstract class AbstractStartupService implements IStartupService {

	/**
	 * Atomic, so a flag set on one thread is seen on the others.
	 */
	protected AtomicBoolean										isLoaded			= new AtomicBoolean(
																							false);
	protected AtomicBoolean										isLoading			= new AtomicBoolean(
																							false);

	/**
	 * Copy-on-write, so the listeners can be iterated while they are being replaced without a
	 * ConcurrentModificationException.
	 */
	protected List<IStartupServiceLifeCycleListener>			listeners			= new CopyOnWriteArrayList<IStartupServiceLifeCycleListener>();

	protected final static Logger								LOGGER				= Logger
																							.getInstance();

	/**
	 * Null until the factory calls setModelDependencies, and getModelDependencies returns null
	 * until then.
	 */
	private Map<Class<IStartupService>, IStartupService>		dependencies		= null;

	/**
	 * Do the work of loading up the object and loading a specific model
	 * 
	 * Guaranteed that all required services will be loaded before this call is
	 * made
	 * 
	 */
	@Override
	public abstract boolean loadModel();

	/**
	 * return the name of the task that this model object run's
	 * 
	 * @return
	 */
	@Override
	public abstract String getTaskMessage();

	@Override
	public abstract void unloadModel();

	/**
	 * sub classes should override this method if they wish to indicate models
	 * that must be loaded before they are
	 * 
	 * @return a list of services that need to be loaded before this class can be
	 *         loaded or null if none
	 */
	@Override
	public List<Class> loadAfter() {
		// Null means no ordering constraint. The registry reader then places the service in its
		// group in the order it was first seen.
		return null;
	}

	/**
	 * Returns true if the service requested can actually be obtained by the
	 * player - for security reasons, some services may be available only to some
	 * groups of players, if this method returns false then the application will
	 * behave as if this object isn't present
	 * 
	 * Default is
	 * for all services to report that they should be loaded.
	 */
	@Override
	public boolean hasPermission() {
		return true;
	}

	/**
	 * Returns true if the model service should be loaded in a background thread with
	 * the other background services, as identified by the return code from
	 * {@link #getBackgroundLoadingKey()}
	 * 
	 * 
	 * Default behaviour for models is that we load this model on the
	 * foreground thread.
	 */
	@Override
	public boolean isBackgroundLoading() {
		return false;
	}

	/**
	 * Returns a key that identifies which other background services should be
	 * loaded in parallel within the same thread context.
	 * 
	 * 
	 * Default behaviour for models is that we load this model on the
	 * foreground thread.
	 */
	@Override
	public String getBackgroundLoadingKey() {
		// A subclass that returns true from isBackgroundLoading must also override this. The
		// registry groups background services by this value.
		return null;
	}
	/**
	 * Set by the service factory to the model object dependencies for this object
	 * 
	 */
	@Override
	public void setModelDependencies(
			Map<Class<IStartupService>, IStartupService> dependencies) {
		this.dependencies = dependencies;
	}

	@Override
	public Map<Class<IStartupService>, IStartupService> getModelDependencies() {
		return this.dependencies;
	}

	/**
	 * Shutdown the model, this should include killing all threads that this model
	 * spawned
	 */
	@Override
	public void dispose() {
		// Unloading happens only in the loaded state, so disposing a service that was never loaded
		// does nothing here.
		if (isLoaded()) {
			unloadModel();
		}
	}

	@Override
	public boolean isLoading() {
		return isLoading.get();
	}

	@Override
	public boolean isLoaded() {
		return isLoaded.get();
	}

	@Override
	public void setLoaded(boolean loaded) {
		isLoaded.set(loaded);
	}
	@Override
	public void setLoading(boolean loading) {
		isLoading.set(loading);
	}
	

	/**
	 * Register a set of listeners to be notified of model lifecycle events,
	 * replacing any previously registered ones.
	 * 
	 * @param listeners
	 */
	@Override
	public void setLifeCycleListeners(List<IStartupServiceLifeCycleListener> listeners) {
		// The entries are copied, so later changes to the caller's list are not seen here.
		this.listeners.clear();
		this.listeners.addAll(listeners);
	}

}
