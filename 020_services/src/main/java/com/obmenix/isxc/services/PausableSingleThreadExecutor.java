/*
 * Runs queued tasks one at a time on a single daemon thread, letting each task start only while a
 * lock-guarded pause flag is off. pause and resume may be called from any thread, and the worker
 * checks the flag in beforeExecute.
 */
package com.obmenix.isxc.services;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single named worker thread whose queued work can be held back: after pause() no task starts
 * until resume() is called.
 */
public class PausableSingleThreadExecutor extends ThreadPoolExecutor {

	private final ReentrantLock	pauseLock	= new ReentrantLock();
	private final Condition		unpaused	= pauseLock.newCondition();
	private boolean				isPaused;

	public PausableSingleThreadExecutor(String name) {
		// One core thread and one maximum thread with an unbounded queue, so tasks wait in order
		// instead of being rejected, and the daemon thread does not keep the JVM running.
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable runnable) {
		super.beforeExecute(thread, runnable);
		pauseLock.lock();
		try {
			// Waits in a loop because await may return without a signal. A task that is already
			// running is not stopped by pause.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag, and the task then runs without waiting any further.
			thread.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			// Wakes the worker if it is waiting in beforeExecute.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
