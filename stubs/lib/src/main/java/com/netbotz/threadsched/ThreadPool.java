/* Replacement for the outside thread scheduling library: written from its callers in this project. */
package com.netbotz.threadsched;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of daemon threads that runs scheduled jobs, each on a thread of its own.
 */
public final class ThreadPool {

	private static final ThreadPool	INSTANCE	= new ThreadPool();

	private final ExecutorService	executor	= Executors.newCachedThreadPool(job -> {
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		return thread;
	});

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the job on a pool thread named after its key.
	 */
	public void scheduleJob(ThreadJob job) {
		executor.execute(() -> {
			Thread.currentThread().setName(job.getKey());
			job.doJob();
		});
	}
}
