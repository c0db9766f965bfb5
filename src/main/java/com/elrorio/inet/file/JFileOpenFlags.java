package com.elrorio.inet.file;

/**
 * How a file is opened: its disposition (what happens when it exists or not) and further flags,
 * as bits of an int.
 */
public class JFileOpenFlags {

  /**
   * The low three bits hold the disposition, one of the values 0 to 4. Higher bits, such as
   * APPEND_DATA, are flags.
   */
  public static final int ACCESS_DISPOSITION = 0x00000007;
  /**
   * Zero, so flags of 0 mean CREATE_NEW.
   */
  public static final int CREATE_NEW         = 0x00000000;
  public static final int CREATE_TRUNCATE    = 0x00000001;
  public static final int OPEN_EXISTING      = 0x00000002;
  public static final int OPEN_OR_CREATE     = 0x00000003;
  public static final int TRUNCATE_EXISTING  = 0x00000004;
  public static final int APPEND_DATA        = 0x00000008;

  private final int flags;

  public JFileOpenFlags(int flags) {
    this.flags = flags;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * Returns one of CREATE_NEW, CREATE_TRUNCATE, OPEN_EXISTING, OPEN_OR_CREATE or TRUNCATE_EXISTING.
   *
   * @return the disposition
   */
  public int getDisposition() {
    // For example, OPEN_OR_CREATE | APPEND_DATA is 11, which gives disposition 3 with append set.
    return flags & ACCESS_DISPOSITION;
  }

  public boolean isAppendData() {
    return (flags & APPEND_DATA) != 0;
  }

}
