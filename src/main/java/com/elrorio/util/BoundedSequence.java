/*
 * Hands out consecutive long values within a min and max held in a SequenceState. next and
 * previous return the current value and then move it one step; both are synchronized, so
 * concurrent callers get distinct values.
 */
package com.elrorio.util;

import java.io.Serializable;

public class BoundedSequence implements Serializable {
	private SequenceState state;

	public BoundedSequence(final long min, final long max) {
		state = new SequenceState(min, max, true);
	}

	/**
	 * Copies only the bounds, so the new sequence starts fresh and does not take over the other
	 * one's current position.
	 */
	public BoundedSequence(final BoundedSequence other) {
		this(other.getMin(), other.getMax());
	}

	public long getMin() {
		return state.getMin();
	}

	public long getMax() {
		return state.getMax();
	}

	public synchronized long next() {
		// Reads the current value before stepping, so the first call returns the starting value.
		long cur = state.getCurrent();
		state.increment();
		return cur;
	}

	public synchronized long previous() {
		long cur = state.getCurrent();
		state.decrement();
		return cur;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		BoundedSequence other = (BoundedSequence)obj;
		return state.equals(other.state);
	}

	@Override
	public int hashCode() {
		return state.hashCode();
	}

	@Override
	public String toString() {
		return state.toString();
	}
}
