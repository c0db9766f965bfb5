package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;

/**
 * An access control entry: grants, denies, audits or alarms the access rights of a {@link Mask} for
 * one principal.
 */
public class JAcl {

  public static final int ACCESS_ALLOWED = 0;
  public static final int ACCESS_DENIED  = 1;
  public static final int SYSTEM_AUDIT   = 2;
  public static final int SYSTEM_ALARM   = 3;

  /**
   * A set of access rights, as bits of an int.
   */
  public static class Mask {

    public static final int READ_DATA         = 0x00000001;
    public static final int WRITE_DATA        = 0x00000002;
    public static final int APPEND_DATA       = 0x00000004;
    public static final int READ_NAMED_ATTRS  = 0x00000008;
    public static final int WRITE_NAMED_ATTRS = 0x00000010;
    public static final int EXECUTE           = 0x00000020;
    public static final int DELETE_CHILD      = 0x00000040;
    public static final int READ_ATTRIBUTES   = 0x00000080;
    public static final int WRITE_ATTRIBUTES  = 0x00000100;
    public static final int DELETE            = 0x00010000;
    public static final int READ_ACL          = 0x00020000;
    public static final int WRITE_ACL         = 0x00040000;
    public static final int WRITE_OWNER       = 0x00080000;
    public static final int SYNCHRONIZE       = 0x00100000;

    private final int mask;

    public Mask(int mask) {
      this.mask = mask;
    }

    public int getMask() {
      return mask;
    }

    public boolean readData() {
      return (mask & READ_DATA) != 0;
    }

    public boolean writeData() {
      return (mask & WRITE_DATA) != 0;
    }
  }

  private final int    type;
  private final int    flags;
  private final Mask   mask;
  private final String who;

  public JAcl(int type, int flags, Mask mask, String who) {
    Preconditions.checkNotNull(mask);
    Preconditions.checkNotNull(who);
    this.type = type;
    this.flags = flags;
    this.mask = mask;
    this.who = who;
  }

  public int getType() {
    return type;
  }

  public int getFlags() {
    return flags;
  }

  public Mask getMask() {
    return mask;
  }

  public String getWho() {
    return who;
  }

}
