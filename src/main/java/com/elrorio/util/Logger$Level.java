package com.elrorio.util;

/**
 * The possible types of log message filtering levels
 * that are currently supported.
 */
public final class Logger$Level implements Comparable
{

    /**
     * Suppress log output.
     */
    public static final Logger$Level OFF;

    /**
     * Debugging detail level.
     */
    public static final Logger$Level FINE;

    /**
     * General status information level.
     */
    public static final Logger$Level INFO;

    /**
     * Error report level.
     */
    public static final Logger$Level ERROR;
    private String name;
    private int value;

    /**
     * Creates a new level with the given name and value.
     */
    protected Logger$Level(final String name, int value)
    {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.value = value;
    }

    /**
     * Get the String name of the Level.
     * @return a String representing the name of the Level
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the Integer value of the Level.
     * @return the Integer value of this Level
     */
    public int intValue()
    {
        return value;
    }

    /**
     * Get the Integer hash code.
     * @return a hash code in the form of its integer value
     */
    public int hashCode()
    {
        return value;
    }

    /**
     * Get a String representation of the Level.
     * @return the name of the log Level
     */
    public String toString()
    {
        return name;
    }

    /**
     * Compare the integer values of Levels.
     * @param levelObject to compare against
     * @return 0 if equal, 1 if greater than the given level, or -1 if less than
     *         the given level
     */
    public int compareTo(Object levelObject)
    {
        return Logger$Level.this.value > ((Logger$Level)levelObject).value ?
                1 :
            Logger$Level.this.value < ((Logger$Level)levelObject).value ?
                -1 :
                0;
    }

    private static final String[] messages = new String[]{
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\"\u0042\u0012\u001fVt\u0035".charAt(i_%5));
        }
        messages[0] = new String(chars_).intern();
    }

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\"\u0042\u0012\u001fVt\u0035".charAt(i_%5));
        }
        messages[1] = new String(chars_).intern();
    }

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\"\u0042\u0012\u001fVt\u0035".charAt(i_%5));
        }
        messages[2] = new String(chars_).intern();
    }

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\"\u0042\u0012\u001fVt\u0035".charAt(i_%5));
        }
        messages[3] = new String(chars_).intern();
    }

    static {
        FINE = new Logger$Level(messages[3], 1);
        INFO = new Logger$Level(messages[1], 2);
        ERROR = new Logger$Level(messages[2], 3);
        OFF = new Logger$Level(messages[0], 4);
    }

}
