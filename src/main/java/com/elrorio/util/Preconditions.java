package com.elrorio.util;

/**
 * Static checks of arguments and state, shared by the whole library.
 * Each check throws an unchecked exception when its condition does not hold.
 */
public final class Preconditions {

    public static boolean enabled;
    public static boolean flag;
    public static boolean toggle;
    public static boolean toggled;
    public static boolean active;

    private Preconditions() {
    }

    /**
     * @throws NullPointerException if {@code reference} is null
     */
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    /**
     * @throws NullPointerException if {@code reference} is null
     */
    public static void requireNonNull(Object reference) {
        // Alias of checkNotNull.
        checkNotNull(reference);
    }

    /**
     * @throws IllegalArgumentException if {@code condition} is false
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException if {@code condition} is false
     */
    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * @throws NullPointerException if {@code text} is null
     * @throws IllegalArgumentException if {@code text} is empty
     */
    public static void checkNotEmpty(String text) {
        checkNotNull(text);
        checkArgument(text.length() > 0, "");
    }

    /**
     * @throws NullPointerException if {@code text} is null
     */
    public static void checkString(String text) {
        checkNotNull(text);
    }

    /**
     * @throws IllegalArgumentException if {@code type} is not {@code expected} or a subtype of it
     */
    public static void checkType(Class type, Class expected, String message) {
        checkNotNull(type);
        // Passes when type equals expected or extends or implements it; a null expected throws
        // NullPointerException.
        checkArgument(expected.isAssignableFrom(type), message);
    }

    /**
     * @throws IllegalArgumentException if {@code value} is less than {@code min}
     */
    public static void checkAtLeast(long value, long min, String message) {
        // The bound is inclusive: a value equal to min passes.
        checkArgument(value >= min, message);
    }

    /**
     * Alias of checkAtLeast, as are checkLowerBound and checkNotLessThan.
     */
    public static void checkMinimum(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkLowerBound(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkNotLessThan(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    /**
     * @throws IllegalArgumentException if {@code value} is not greater than {@code bound}
     */
    public static void checkGreaterThan(long value, long bound, String message) {
        // Strict: a value equal to bound fails.
        checkArgument(value > bound, message);
    }

    /**
     * @throws IllegalArgumentException if {@code value} lies outside {@code [min, max]}
     */
    public static void checkRange(long value, long min, long max, String message) {
        // Both bounds are inclusive; with min above max every value fails.
        checkArgument(value >= min && value <= max, message);
    }

    public static void checkInRange(int value, int min, int max, String message) {
        // The int arguments widen to long without loss.
        checkRange(value, min, max, message);
    }

    /**
     * @throws NullPointerException if {@code array} is null
     * @throws IndexOutOfBoundsException if {@code offset} and {@code length} do not lie within {@code array}
     */
    public static void checkRange(byte[] array, int offset, int length) {
        checkNotNull(array);
        // Comparing length with array.length - offset avoids overflow: as a sum, offset 1 and
        // length Integer.MAX_VALUE would wrap negative, but here they fail. A zero length at
        // offset array.length passes.
        if (offset < 0 || length < 0 || length > array.length - offset) {
            throw new IndexOutOfBoundsException();
        }
    }

    public static void checkBounds(byte[] array, int offset, int length) {
        // Alias of the array form of checkRange.
        checkRange(array, offset, length);
    }
}
