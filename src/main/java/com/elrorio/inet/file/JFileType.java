package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;

/**
 * Represents the type of a virtual filesystem entry.
 */
public class JFileType {

  public static final JFileType FIFO              = new JFileType(0x1000, 'p', "");
  public static final JFileType CHAR_ORIENTED     = new JFileType(0x2000, 'c', "");
  public static final JFileType DIRECTORY         = new JFileType(0x4000, 'd', "");
  public static final JFileType BLOCK_ORIENTED    = new JFileType(0x6000, 'b', "");
  public static final JFileType REGULAR           = new JFileType(0x8000, '-', "");
  public static final JFileType SYMBOLIC          = new JFileType(0xa000, 'l', "");
  public static final JFileType SOCKET            = new JFileType(0xc000, 's', "");
  public static final JFileType UNKNOWN           = new JFileType(0x0000, ' ', "");

  protected static final int    TYPE_MASK         = 0xf000;

  /**
   * Returns a JFileType instance based on the actual POSIX type. One of FIFO,
   * CHAR_ORIENTED, DIRECTORY; BLOCK_ORIENTED; REGULAR; SYMBOLIC, SOCKET or
   * UNKNOWN.
   * 
   * @param code POSIX type
   * @return JFileType type instance
   */
  public static JFileType getTypeFor(int code) {
    code &= TYPE_MASK;
    if (code == FIFO.getCode()) {
      return FIFO;
    } else if (code == CHAR_ORIENTED.getCode()) {
      return CHAR_ORIENTED;
    } else if (code == DIRECTORY.getCode()) {
      return DIRECTORY;
    } else if (code == BLOCK_ORIENTED.getCode()) {
      return BLOCK_ORIENTED;
    } else if (code == REGULAR.getCode()) {
      return REGULAR;
    } else if (code == SYMBOLIC.getCode()) {
      return SYMBOLIC;
    } else if (code == SOCKET.getCode()) {
      return SOCKET;
    } else {
      return UNKNOWN;
    }
  }

  /**
   * Returns a JFileType instance based on the type character.
   * 
   * @param character type character
   * @return JFileType type instance
   */
  public static JFileType getTypeFor(String character) {
    Preconditions.checkNotNull(character);
    Preconditions.checkGreaterThan(character.length(), 0L, "");
    char c = character.charAt(0);
    if (c == FIFO.getCharacter()) {
      return FIFO;
    } else if (c == CHAR_ORIENTED.getCharacter()) {
      return CHAR_ORIENTED;
    } else if (c == DIRECTORY.getCharacter()) {
      return DIRECTORY;
    } else if (c == BLOCK_ORIENTED.getCharacter()) {
      return BLOCK_ORIENTED;
    } else if (c == REGULAR.getCharacter()) {
      return REGULAR;
    } else if (c == SYMBOLIC.getCharacter()) {
      return SYMBOLIC;
    } else if (c == SOCKET.getCharacter()) {
      return SOCKET;
    } else {
      return UNKNOWN;
    }
  }

  private final int    code;
  private final char   character;
  private final String label;

  /**
   * Creates a new JFileType instance. Only subclasses and classes from this
   * package may use this constructor.
   * 
   * @param code POSIX type code
   * @param character POSIX type identifier character
   * @param label literal name of the type
   */
  protected JFileType(int code, char character, String label) {
    Preconditions.checkNotNull(label);
    this.code = code;
    this.character = character;
    this.label = label;
  }

  /**
   * Returns the POSIX type code.
   * 
   * @return JFileType code
   */
  public int getCode() {
    return code;
  }

  /**
   * Returns the POSIX type identifier character.
   * 
   * @return POSIX type identifier character
   */
  public char getCharacter() {
    return character;
  }

  /**
   * Returns a literal representation of the file type.
   * 
   * @return file type as a string
   */
  public String toString() {
    return label;
  }

}
