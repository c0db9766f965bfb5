/*
 * Answers all time queries from one static, replaceable TimeSource, SystemTimeSource by default,
 * so setSource changes what now and every deadline helper here report.
 */
package com.elrorio.util;

public class Clock {

    private static TimeSource source = new SystemTimeSource();

    public static TimeSource getSource() {
        return source;
    }

    public static void setSource(TimeSource source) {
        Clock.source = source;
    }

    public static long now() {
        return source.currentMillis();
    }

    /**
     * Inclusive: true when now equals deadline, as isAtOrAfter is too.
     */
    public static boolean isAtOrBefore(long deadline) {
        return now() <= deadline;
    }

    public static boolean isAtOrAfter(long deadline) {
        return deadline <= now();
    }

    public static long plusFromNow(long timeout) {
        return now() + timeout;
    }

    public static long minusFromNow(long timeout) {
        return now() - timeout;
    }

    public static long elapsedSince(long startTime) {
        return now() - startTime;
    }

    private Clock() { }

}
