/*
 * Runs one daemon thread that takes items from an unbounded blocking queue, one at a time, and
 * passes each to the processor, so callers of queue never wait for the work to finish.
 */
package com.obmenix.isxc.util.worker;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A daemon thread that hands the queued items, in order, to a processor.
 */
public class QueueWorker<T> implements Runnable {

	private final LinkedBlockingQueue<T>	queue	= new LinkedBlockingQueue<T>();
	private final Processor<T>				processor;

	public QueueWorker(Processor<T> processor, String threadName) {
		this.processor = processor;
		Thread thread = new Thread(this, threadName);
		thread.setDaemon(true);
		// The thread starts inside the constructor, so processing can begin before the constructor
		// returns; the processor is assigned first so that run sees it.
		thread.start();
	}

	public void queue(T item) {
		queue.add(item);
	}

	public int getQueueSize() {
		return queue.size();
	}

	@Override
	public void run() {
		while (true) {
			try {
				// take blocks while the queue is empty.
				processor.process(queue.take());
			} catch (InterruptedException e) {
				// An interrupt ends the thread, and items still queued are left unprocessed.
				return;
			} catch (RuntimeException e) {
				// one bad item must not stop the worker
				e.printStackTrace();
			}
		}
	}
}
