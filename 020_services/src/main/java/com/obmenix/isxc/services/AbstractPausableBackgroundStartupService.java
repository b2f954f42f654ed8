/*
 * Runs a service's work on its own named PausableSingleThreadExecutor, pausing it in loadModel and
 * resuming it once setLoaded marks the service loaded.
 */
package com.obmenix.isxc.services;

public abstract class AbstractPausableBackgroundStartupService extends
		AbstractBackgroundStartupService implements IBackgroundStartupService {

	public AbstractPausableBackgroundStartupService(String name) {
		super(new PausableSingleThreadExecutor(name));
	}

	@Override
	public boolean loadModel() {
		((PausableSingleThreadExecutor) executor).pause();
		return true;
	}

	@Override
	public void setLoaded(boolean loaded) {
		// The flag is set first so that isLoaded below sees the new value.
		super.setLoaded(loaded);
		// if we are loaded, resume the work
		if (isLoaded()) {
			((PausableSingleThreadExecutor) executor).resume();
		}
	}

	
}
