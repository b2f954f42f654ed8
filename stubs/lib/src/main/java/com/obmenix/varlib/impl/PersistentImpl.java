/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.impl;

import java.io.Serializable;

import com.obmenix.varlib.Persistent;

/**
 * An object the server stores and names by its id: a device, a device group or a sensor.
 */
public abstract class PersistentImpl implements Persistent, Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;

	protected PersistentImpl(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
