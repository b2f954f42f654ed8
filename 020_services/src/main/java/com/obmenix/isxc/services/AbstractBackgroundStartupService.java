/*
 * Base for startup services that do their work on a supplied Executor. doWork hands each Runnable
 * to it, unloadModel shuts it down when it is an ExecutorService, and the stop flag is only
 * recorded here for subclasses to check.
 */
package com.obmenix.isxc.services;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractBackgroundStartupService extends
		AbstractStartupService implements IBackgroundStartupService {

	protected Executor					executor;
	protected AtomicBoolean				isStopped	= new AtomicBoolean(false);

	public AbstractBackgroundStartupService(Executor executor) {
		this.executor = executor;
	}

	@Override
	public abstract boolean loadModel();

	@Override
	public void unloadModel() {
		// A plain Executor has no shutdown method, so it is left running.
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdown();
		}
	}

	protected Executor getExecutor() {
		return executor;
	}

	@Override
	public void stop() {
		isStopped.set(true);
	}

	@Override
	public boolean isStopped() {
		return isStopped.get();
	}

	/**
	 * Submits the provided runnable to the executor.
	 * 
	 * @param runnable
	 * @return always true
	 */
	@Override
	public boolean doWork(Runnable runnable) {
		// True means the runnable was handed off, not that it has finished.
		executor.execute(runnable);
		return true;
	}

}
