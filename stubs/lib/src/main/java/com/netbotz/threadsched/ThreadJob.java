/* Replacement for the outside thread scheduling library: written from its callers in this project. */
package com.netbotz.threadsched;

/**
 * A long-running job that a {@link ThreadPool} runs on a thread of its own.
 */
public interface ThreadJob {

	/**
	 * @return the name of the job, given to the thread that runs it
	 */
	String getKey();

	/**
	 * Does the job's work; the pool's thread is the job's until this returns.
	 */
	void doJob();
}
