/*
 * Holds the startup text the firmware service reports as its task.
 */
package com.obmenix.isxc.firmwareupdate.model;

public class Messages
{
	public static String modelStartUpMessage;
}
