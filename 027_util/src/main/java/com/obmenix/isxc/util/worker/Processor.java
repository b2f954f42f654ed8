/*
 * Callback through which a queue worker passes each item it takes from its queue.
 */
package com.obmenix.isxc.util.worker;

/**
 * Handles the items that a {@link QueueWorker} takes from its queue.
 */
public interface Processor<T> {

	void process(T item);
}
