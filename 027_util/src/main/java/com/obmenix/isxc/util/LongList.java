/*
 * An append-only buffer of longs that avoids boxing and doubles its array whenever it is full.
 */
package com.obmenix.isxc.util;

import java.util.Arrays;

/**
 * A growing list of primitive longs.
 */
public class LongList {

	private long[]	values;
	private int		size;

	public LongList(int capacity) {
		// There is at least one slot, so doubling in add never leaves a zero-length array that
		// cannot grow.
		values = new long[Math.max(capacity, 1)];
	}

	public void add(long value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public long get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException(index);
		}
		return values[index];
	}

	public int size() {
		return size;
	}
}
