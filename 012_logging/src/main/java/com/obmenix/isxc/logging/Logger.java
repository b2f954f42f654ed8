/*
 * Writes error, warning and info messages, with or without a throwable, to an Eclipse plug-in's
 * log as Status entries tagged with a plug-in id. A logger is either the lazily created shared one
 * bound to this bundle's Activator, or one built for another plug-in's activator and id.
 */
package com.obmenix.isxc.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Logger {
	private static Logger logger = null;
	private ILog bundleLog;
	private String pluginId;

	private Logger() {
		this.bundleLog = Activator.getDefault().getLog();
		this.pluginId = "com.obmenix.isxc.logging";
	}

	/**
	 * The shared logger is created on the first call, so Activator.getDefault() must already
	 * return the started plug-in by then.
	 */
	public static Logger getInstance() {
		if (logger == null) {
			logger = new Logger();
		}
		return logger;
	}

	/**
	 * Each call makes a separate logger, and the shared instance stays unchanged.
	 */
	public Logger(AbstractUIPlugin activator, String pluginId) {
		this.bundleLog = activator.getLog();
		this.pluginId = pluginId;
	}

	public void logError(String msg) {
		bundleLog.log(new Status(IStatus.ERROR, pluginId, msg));
	}

	/**
	 * The throwable is attached to the Status, so the log entry keeps the exception along with the
	 * message.
	 */
	public void logError(String msg, Throwable throwable) {
		bundleLog.log(new Status(IStatus.ERROR, pluginId, msg, throwable));
	}

	public void logWarning(String msg) {
		bundleLog.log(new Status(IStatus.WARNING, pluginId, msg));
	}

	public void logWarning(String msg, Throwable throwable) {
		bundleLog.log(new Status(IStatus.WARNING, pluginId, msg, throwable));
	}

	public void logInfo(String msg) {
		bundleLog.log(new Status(IStatus.INFO, pluginId, msg));
	}

	public void logInfo(String msg, Throwable throwable) {
		bundleLog.log(new Status(IStatus.INFO, pluginId, msg, throwable));
	}

}
