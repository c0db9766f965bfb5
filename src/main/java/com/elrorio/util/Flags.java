package com.elrorio.util;

/**
 * Shared state flags.
 */
public final class Flags {

    public static boolean toggle;

    /**
     * No instances; the field is reached statically.
     */
    private Flags() {
    }
}
