/*
 * Keeps errors and warnings in two insertion-ordered maps keyed by condition. Adding under an
 * existing key replaces the message but keeps the key's original position. Each changing call
 * marks the observable as changed and notifies observers with no argument; the wizard page uses
 * that to refresh its message and buttons.
 */
package com.obmenix.isxc.widgetutils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The error messages of a page, each under the key of its condition. Every change notifies the
 * observers.
 */
@SuppressWarnings("deprecation")
public class ObservableErrorList extends Observable {

	private final Map<String, String>	errors	= new LinkedHashMap<String, String>();
	private final Map<String, String>	warnings	= new LinkedHashMap<String, String>();

	/**
	 * Adds the error, or replaces the message of the one under this key.
	 */
	public void addError(String key, String message) {
		errors.put(key, message);
		// Notifies even when the same message is stored again.
		setChanged();
		notifyObservers();
	}

	/**
	 * Removes the error under this key, if there is one.
	 */
	public void removeError(String key) {
		// Notifies only when the key was present, so removing an unknown key causes no refresh.
		if (errors.containsKey(key)) {
			errors.remove(key);
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Removes the error under this key, if there is one.
	 */
	public void remove(String key) {
		// Touches the errors only, not the warnings.
		removeError(key);
	}

	/**
	 * The errors by key, in the order they were added.
	 */
	public Map<String, String> getErrors() {
		// Returns the live map, not a copy, and changing it directly skips the notification.
		return errors;
	}

	/**
	 * The message of the oldest error, or null when there is none.
	 */
	public String getErrorMessage() {
		// The first value of the linked map belongs to the earliest added key that is still
		// present.
		return errors.isEmpty() ? null : errors.values().iterator().next();
	}

	/**
	 * Adds the warning, or replaces the message of the one under this key.
	 */
	public void addWarning(String key, String message) {
		warnings.put(key, message);
		setChanged();
		notifyObservers();
	}

	/**
	 * Removes the warning under this key, if there is one.
	 */
	public void removeWarning(String key) {
		// remove returns null when the key is absent, which skips the notification the same way
		// removeError does.
		if (warnings.remove(key) != null) {
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * The warnings by key, in the order they were added.
	 */
	public Map<String, String> getWarnings() {
		return warnings;
	}
}
