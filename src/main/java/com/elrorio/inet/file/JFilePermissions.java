package com.elrorio.inet.file;

/**
 * POSIX file mode: the file type and the read, write and execute rights of owner, group and others.
 */
public class JFilePermissions {

  private final int mode;

  /**
   * @param mode POSIX mode, type bits included
   */
  public JFilePermissions(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  public JFileType getType() {
    // The type comes from the type bits of the same mode.
    return JFileType.getTypeFor(mode);
  }

  /**
   * Returns the mode in the form of a directory listing, e.g. <code>drwxr-xr-x</code>.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getType().getCharacter());
    // Shifts 6, 3 and 0 walk owner, group and others. For example, mode 0755 gives rwxr-xr-x after
    // the type character.
    for (int shift = 6; shift >= 0; shift -= 3) {
      buffer.append((mode & (4 << shift)) != 0 ? 'r' : '-');
      buffer.append((mode & (2 << shift)) != 0 ? 'w' : '-');
      buffer.append((mode & (1 << shift)) != 0 ? 'x' : '-');
    }
    return buffer.toString();
  }

}
