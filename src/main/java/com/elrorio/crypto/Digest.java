/*
 * Hashing contract whose update and reset methods return the digest itself so calls can chain,
 * while finish and digest yield the resulting hash bytes.
 */
package com.elrorio.crypto;

/**
 * Contract for digest (cryptographic hash) algorithms.
 */
public interface Digest {
  int getDigestLength();

  Digest reset();

  Digest update(byte b);

  Digest update(byte[] bytes);

  Digest update(byte[] bytes, int offset, int length);

  byte[] finish();

  byte[] digest(byte[] bytes);

  byte[] digest(byte[] bytes, int offset, int length);
}
