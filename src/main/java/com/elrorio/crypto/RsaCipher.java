package com.elrorio.crypto;

import com.elrorio.util.Preconditions;

import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Simple textbook RSA cipher without padding or other security features.
 */

public class RsaCipher {
  public static final int DEFAULT_BLOCK_SIZE = 16;

  private static final String[] strings;
  static {
    String[] encoded = {"", "", ""};
    String[] as = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] ac = encoded[n].toCharArray();
      for (int k = 0; k < ac.length; k++) {
        int key;
        switch (k % 5) {
          case 0:
            key = 28;
            break;
          case 1:
            key = 107;
            break;
          case 2:
            key = 103;
            break;
          case 3:
            key = 69;
            break;
          default:
            key = 48;
            break;
        }
        ac[k] = (char) (ac[k] ^ key);
      }
      as[n] = new String(ac).intern();
    }
    strings = as;
  }

  public static RsaCipher create() {
    return new RsaCipher(DEFAULT_BLOCK_SIZE);
  }

  /**
   * Create an RSA cipher with the specified block size for breaking up strings.
   *
   * @param blockSize the block size to use
   */
  public RsaCipher(int blockSize) {
    Preconditions.checkMinimum(blockSize, 0L, strings[0]);
    this.blockSize = blockSize;
  }

  /**
   * Create an RSA cipher with the default block size.
   */
  public RsaCipher() {
    this(DEFAULT_BLOCK_SIZE);
  }

  /**
   * Returns the block size used by the cipher.
   *
   * @return the block size used by the cipher.
   */
  public int getBlockSize() {
    return blockSize;
  }

  /**
   * Sets the block size used by the cipher. This is used to break huge input
   * strings up into smaller chunks.
   *
   * @param blockSize the block size to set
   */
  public void setBlockSize(int blockSize) {
    Preconditions.checkMinimum(blockSize, 0L, strings[0]);
    this.blockSize = blockSize;
  }

  /**
   * Encrypt the input using the supplied RSA public key.
   *
   * @param input the text to encrypt
   * @param key the key to encrypt with
   * @return an encrypted string
   */
  public String encrypt(String input, RsaKey key) {
    StringBuffer result = new StringBuffer();

    StringBuffer temp = new StringBuffer();
    for (int i = 0; i < input.length(); i++) {
      String iter = Integer.toString(input.charAt(i));
      if (iter.length() < 3) {
        temp.append("");
      }
      temp.append(iter);
    }

    String input_bytes = temp.toString();
    for (int block = 0; block < (input_bytes.length() / (blockSize * 3) + 1); block++) {
      int top = block * (blockSize * 3);
      int bottom = (block + 1) * (blockSize * 3);
      if (bottom > (input_bytes.length())) {
        bottom = input_bytes.length();
      }
      if ((top) == (bottom)) {
        break;
      }
      result.append(process(new BigInteger(input_bytes.substring(top, bottom)), key).toString() + strings[2]);
    }

    return result.toString();
  }

  /**
   * Decrypt the supplied RSA encrypted data using the user's RSA private key.
   *
   * @param data a string of data encrypted with the user's public key.
   * @param key the key to decrypt with
   * @return a decrypted string.
   */
  public String decrypt(String data, RsaKey key) {
    StringBuffer result = new StringBuffer();
    StringTokenizer tokens = new StringTokenizer(data, strings[2]);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      String byteBlock = process(new BigInteger(token), key).toString();

      if (byteBlock.length() % 3 != 0) {
        byteBlock = "" + byteBlock;
      }
      for (int i = 0; i < byteBlock.length() / 3; i++) {
        int top = i * 3;
        int bottom = (i + 1) * 3;
        if (bottom > byteBlock.length()) {
          bottom = byteBlock.length();
        }

        result.append((char) Integer.parseInt(byteBlock.substring(top, bottom)));
      }

    }
    return result.toString();
  }

  @Override
  public String toString() {
    return strings[1] + blockSize + '}';
  }

  private BigInteger process(BigInteger message, RsaKey key) {
    return modPow(message, key.getExponent(), key.getModulus());
  }

  // Square-and-multiply modular exponentiation.
  private BigInteger modPow(BigInteger inputValue, BigInteger exponent,
                            BigInteger modulus) {
    BigInteger accumulator = BigInteger.ONE;
    BigInteger base = new BigInteger(inputValue.toString());
    int i = 0;

    for (i = 0; i < exponent.bitLength(); i++) {
      if (exponent.testBit(i)) {
        accumulator = accumulator.multiply(base).remainder(modulus);
      }
      base = base.multiply(base).remainder(modulus);
    }
    return accumulator;
  }

  private int blockSize;
}
