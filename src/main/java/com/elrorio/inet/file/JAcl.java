package com.elrorio.inet.file;

/**
 * An access control entry of a file, as {@link JFile#getAcl()} and {@link JFile#setAcl(JAcl[])} name it.
 */
public class JAcl {

  /**
   * A set of access rights, as bits of an int.
   */
  public static class Mask {

    /**
     * Each right is one bit, so rights combine with |, e.g. READ_DATA | WRITE_DATA is 3.
     */
    public static final int READ_DATA         = 0x00000001;
    public static final int WRITE_DATA        = 0x00000002;

    private final int mask;

    public Mask(int mask) {
      this.mask = mask;
    }

    public int getMask() {
      return mask;
    }

    public boolean readData() {
      // True when the bit is set, whatever other bits the mask holds.
      return (mask & READ_DATA) != 0;
    }

    public boolean writeData() {
      return (mask & WRITE_DATA) != 0;
    }
  }

}
