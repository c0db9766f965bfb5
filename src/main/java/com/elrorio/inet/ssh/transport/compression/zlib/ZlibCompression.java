/*
 * Adapts a ZlibStream to the Compression contract, deflating or inflating each chunk depending on
 * the direction chosen by the boolean constructor or by init. Each update points the stream at the
 * caller's input range and at one reused output buffer, runs a single step with
 * ZlibInflater.PARTIAL_FLUSH, and returns a new array holding only the bytes produced. The
 * no-argument constructor leaves the stream uninitialised, so init, initCompressor or
 * initDecompressor must run before update.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

public class ZlibCompression
  extends Compression {

  public static final String ALGORITHM = decode("");
  /**
   * Each update offers the stream exactly this much output space (128 KiB), so one call returns at
   * most 131072 bytes.
   */
  private static final int BUFFER_SIZE = 131072;
  private boolean compressing = false;
  private final ZlibStream stream = new ZlibStream();
  private final byte[] outBuffer = new byte[BUFFER_SIZE];

  /**
   * Used as the message of the RuntimeException that update throws on a nonzero stream status.
   */
  private static final String errorMessage = decode("");

  public ZlibCompression(boolean compress) {
    super(ALGORITHM);

    compressing = compress;

    // -1 selects the default compression level
    if (compressing) {
      stream.deflateInit(-1);
    } else {
      stream.inflateInit();
    }

  }

  public ZlibCompression() {
    super(ALGORITHM);
  }

  @Override
  public void init(int compressionMethod) {
    super.init(compressionMethod);
    // Only method 1 selects compression; every other value selects decompression.
    if (compressionMethod == 1) {
      initCompressor();
    } else {
      initDecompressor();
    }
  }

  public void initCompressor() {
    stream.deflateInit(-1);
    compressing = true;
  }

  public void initDecompressor() {
    stream.inflateInit();
    compressing = false;
  }

  @Override
  public String getAlgorithm() {
    return ALGORITHM;
  }

  /**
   * Updates the Compression with the specified bytes.
   * @return the compressed or decompressed bytes from the specified bytes.
   */
  @Override
  public byte[] update(byte data[]) {
    return update(data, 0, data.length);
  }

  /**
   * Updates the Compression with the specified bytes.
   * @return the compressed or decompressed bytes from the specified bytes.
   */
  @Override
  public byte[] update(byte data[], int start, int length) {

    stream.nextIn = data;
    stream.nextInIndex = start;
    stream.availIn = length;
    stream.nextOut = outBuffer;
    stream.nextOutIndex = 0;
    stream.availOut = BUFFER_SIZE;
    // The direction flag set at initialisation picks deflate or inflate; both get the same flush
    // constant.
    int result = compressing ? stream.deflate(ZlibInflater.PARTIAL_FLUSH) : stream.inflate(ZlibInflater.PARTIAL_FLUSH);
    // Any nonzero status counts as failure, so the caller gets an unchecked exception rather than
    // partial output.
    if ( result != 0) {
      throw new RuntimeException(errorMessage);
    }

    // The length produced is the space used: if availOut falls from 131072 to 131000, a 72-byte
    // array is copied out.
    byte output[] = new byte[BUFFER_SIZE - stream.availOut];
    System.arraycopy(outBuffer, 0, output, 0, output.length);
    return output;
  }

  // XOR-decodes a string constant with a five-character key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 101;
          break;
        default:
          key = 26;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
