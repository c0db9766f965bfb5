package com.elrorio.inet.ssh.transport.compression;

/**
 * Compression algorithm that leaves the data unchanged.
 */
public final class NullCompression
  extends Compression {

  public static final String ALGORITHM = decode("");

  /**
   * Constructs an instance of NullCompression.
   */
  public NullCompression() {
    super(ALGORITHM);
  }

  /**
   * Returns the specified bytes unchanged.
   */
  @Override
  public byte[] update(byte data[]) {
    return data;
  }

  /**
   * Returns a copy of the specified range of bytes.
   */
  @Override
  public byte[] update(byte data[], int start, int length) {
    byte result[] = new byte[length];
    System.arraycopy(data, start, result, 0, result.length);
    return result;
  }

  // XOR-decodes a string constant with a five-character key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 66;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
