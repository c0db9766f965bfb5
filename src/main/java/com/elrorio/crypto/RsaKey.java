package com.elrorio.crypto;

import java.math.BigInteger;

public interface RsaKey {
  /**
   * Returns a label identifying the key.
   *
   * @return a label
   */
  String getLabel();

  /**
   * Returns the exponent used by the key.
   *
   * @return the exponent
   */
  BigInteger getExponent();

  /**
   * Returns the modulus used by the key.
   *
   * @return the modulus
   */
  BigInteger getModulus();
}
