/*
 * Callbacks that report the start, progress and end of one service's load, and the start and end
 * of a loading group's load.
 */
package com.obmenix.isxc.services;

public abstract interface IStartupServiceLifeCycleListener {
	public void modelLoadingBegin(String taskMessage);

	public void modelLoadIncrement(int totalWorkDone, int totalWork);

	public void modelLoadingEnd(long loadtime);

	public void loadingGroupLoadingBegin(String message);

	public void loadingGroupLoadingComplete(long loadtime);
}
