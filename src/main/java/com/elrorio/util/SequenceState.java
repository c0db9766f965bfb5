/*
 * Holds a long counter kept inside the inclusive range min to max, starting at min. increment and
 * decrement move it one step. At a bound they either jump to the opposite bound when wrap is set
 * or leave the value unchanged. Equality compares all four fields.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * The current value of a sequence bounded by {@code [min, max]}.
 */
public class SequenceState implements Serializable {

    private final long min;
    private final long max;
    private final boolean wrap;
    private long current;

    /**
     * @param wrap whether stepping past one bound continues at the other;
     *             otherwise the value stays at the bound
     */
    public SequenceState(long min, long max, boolean wrap) {
        // Equal bounds are allowed and give a one-value range where every step leaves current
        // where it is.
        Preconditions.checkArgument(min <= max, "");
        this.min = min;
        this.max = max;
        this.wrap = wrap;
        this.current = min;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public long getCurrent() {
        return current;
    }

    public void increment() {
        // Example: min 1, max 3, current 3 becomes 1 with wrap set and stays 3 without it;
        // decrement mirrors this at min.
        if (current < max) {
            current++;
        } else if (wrap) {
            current = min;
        }
    }

    public void decrement() {
        if (current > min) {
            current--;
        } else if (wrap) {
            current = max;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SequenceState)) {
            return false;
        }
        SequenceState other = (SequenceState) obj;
        return min == other.min && max == other.max && wrap == other.wrap && current == other.current;
    }

    @Override
    public int hashCode() {
        // Example: min 0, max 10, current 5 gives 31 * (31 * 0 + 10) + 5 = 315. wrap is not mixed
        // in, and the long result is cast down to int.
        return (int) (31 * (31 * min + max) + current);
    }

    @Override
    public String toString() {
        return current + " [" + min + ", " + max + "]";
    }
}
