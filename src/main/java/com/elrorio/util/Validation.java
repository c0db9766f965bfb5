/*
 * Static argument checks that forward each call unchanged to the matching Preconditions method;
 * the private constructor keeps the class from being instantiated.
 */
package com.elrorio.util;

/**
 * Argument checks; see {@link Preconditions}.
 */
public final class Validation {

    private Validation() {
    }

    public static void requireNonNull(Object reference) {
        Preconditions.checkNotNull(reference);
    }

    public static void requireAtLeast(long value, long min, String message) {
        Preconditions.checkAtLeast(value, min, message);
    }

    public static void requireGreaterThan(long value, long bound, String message) {
        Preconditions.checkGreaterThan(value, bound, message);
    }
}
