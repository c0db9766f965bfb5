package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Preconditions;

/**
 * A compression algorithm of the SSH transport (RFC 4253, section 6.2). Each direction of a
 * connection has its own instance.
 */
public abstract class Compression {

  private final String algorithm;
  /**
   * Zero until init is called; 1 compresses, any other value decompresses.
   */
  private int compressionMethod;

  protected Compression(String algorithm) {
    Preconditions.checkNotNull(algorithm);
    this.algorithm = algorithm;
  }

  /**
   * Prepares the instance for one direction: 1 compresses, any other value decompresses.
   */
  public void init(int compressionMethod) {
    this.compressionMethod = compressionMethod;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns the compressed or decompressed form of the specified bytes.
   */
  public abstract byte[] update(byte data[]);

  /**
   * Returns the compressed or decompressed form of the specified range of bytes.
   */
  public abstract byte[] update(byte data[], int start, int length);
}
