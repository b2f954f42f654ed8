/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.Serializable;

/**
 * Two values held together.
 */
public class Pair<A, B> implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public final A				first;
	public final B				second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
