/*
 * Receives progress from a long-running export: begin sizes the work, setProgress adds units, and
 * done, cancel or notifyException end it.
 */
package com.obmenix.isxc.clipplayer.player;

public interface IProgressCallback 
{
	public void begin(int totalWorkUnits);
	
	public void setProgress(int units);
	
	public void setMessage(final String message, String detail);

	public void cancel();
	
	public void done(); 
	
	public void notifyException(Exception e);
	
	public boolean hasExceptions();
}
