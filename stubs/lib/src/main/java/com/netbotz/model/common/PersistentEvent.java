/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.common;

import com.netbotz.xfer.events.ServerEvent;

/**
 * A stored object was created, changed or deleted on the server.
 */
public class PersistentEvent<T> extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	/**
	 * What happened to the object.
	 */
	public enum Type {
		CREATE, UPDATE, DELETE
	}

	private final Type			type;
	private final T				persistent;

	public PersistentEvent(Type type, T persistent) {
		this.type = type;
		this.persistent = persistent;
	}

	public Type getType() {
		return type;
	}

	public T getPersistent() {
		return persistent;
	}
}
