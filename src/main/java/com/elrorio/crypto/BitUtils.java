package com.elrorio.crypto;

/**
 * Bit operations used by the digest implementations.
 */
public final class BitUtils {

  private BitUtils() {
  }

  /**
   * Rotates the bits of <code>value</code> left by <code>distance</code> positions.
   *
   * @param value    the value to rotate
   * @param distance the number of bit positions
   * @return the rotated value
   */
  public static int rotateLeft(int value, int distance) {
    // Java takes shift counts modulo 32, so any distance works: 0 and 32 return the value
    // unchanged, and -1 rotates right by one.
    return (value << distance) | (value >>> (32 - distance));
  }
}
