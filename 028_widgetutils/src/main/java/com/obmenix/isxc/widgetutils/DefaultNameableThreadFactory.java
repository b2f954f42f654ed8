/*
 * Thread factory for executors that gives every thread the same fixed name and marks it as a
 * daemon.
 */
package com.obmenix.isxc.widgetutils;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads named with the given name, so they show in a thread dump by what they do.
 */
public class DefaultNameableThreadFactory implements ThreadFactory {

	private final String	name;

	public DefaultNameableThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		// Daemon threads do not keep the JVM running after the last non-daemon thread ends.
		thread.setDaemon(true);
		return thread;
	}
}
