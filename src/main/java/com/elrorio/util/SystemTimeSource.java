/*
 * Supplies wall-clock milliseconds from System.currentTimeMillis as Clock's default source.
 */
package com.elrorio.util;

public class SystemTimeSource implements TimeSource {

    public long currentMillis() {
        return System.currentTimeMillis();
    }

}
