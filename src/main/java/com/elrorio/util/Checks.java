/*
 * Two alias methods, each of which throws NullPointerException for a null reference by delegating
 * to Preconditions.checkNotNull.
 */
package com.elrorio.util;

/**
 * Null checks; see {@link Preconditions}.
 */
public final class Checks {

    private Checks() {
    }

    public static void notNull(Object reference) {
        Preconditions.checkNotNull(reference);
    }

    public static void checkNotNull(Object reference) {
        Preconditions.checkNotNull(reference);
    }
}
