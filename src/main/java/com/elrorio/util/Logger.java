package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Logger writes event records to a print stream.  Each record may be
 * prefixed with a timestamp and its level; records below the logger's
 * current level are discarded.
 * @see Logger$Level
 */
public class Logger {

    private final SharedPrintStream handler;
    private Logger$Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    /**
     * Create a new Logger instance.
     * @param level the message level to print
     * @param stream the log stream
     */
    public Logger(Logger$Level level, PrintStream stream) {
        Preconditions.checkNotNull(level);
        Preconditions.checkNotNull(stream);
        this.level = level;
        handler = SharedPrintStream.acquire(stream);
    }

    /**
     * Create a new Logger instance.
     * @param stream the log stream
     */
    public Logger(PrintStream stream) {
        this(Logger$Level.OFF, stream);
    }

    /**
     * Close a logger and release its current stream handler.
     */
    public synchronized void close() {
        handler.close();
    }

    /**
     * Check if a logger is closed and no longer using its current stream handler.
     * @return true if the Logger is closed, else false
     */
    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    /**
     * Get the current threshold level for logging.
     * @return a log Level object
     */
    public synchronized Logger$Level getLevel() {
        return level;
    }

    /**
     * Sets the minimum value for the log level.
     * @param level new log Level to set
     */
    public synchronized void setLevel(Logger$Level level) {
        Preconditions.checkNotNull(level);
        this.level = level;
    }

    /**
     * Log a message for specific log Level.
     * @param level the Level
     * @param message the msg text
     */
    public synchronized void log(Logger$Level level, String message) {
        Preconditions.checkNotNull(level);

        if (isClosed() || level.equals(Logger$Level.OFF)) {
            return;
        }

        if (this.level.compareTo(level) > 0) {
            return;
        }

        String finalMessage = "";
        if (showTimestamp) {
            Date d = new Date(System.currentTimeMillis());
            DateFormat df = new SimpleDateFormat(messages[0]);
            finalMessage += df.format(d) + " ";
        }

        if (showLevel) {
            finalMessage += level + " ";
        }

        finalMessage += message;

        handler.printLine(finalMessage);
    }

    /**
     * Log a message at FINE level.
     * @param message the msg text
     * @see Logger$Level
     */
    public synchronized void fine(String message) {
        log(Logger$Level.FINE, message);
    }

    /**
     * Log a message at INFO level.
     * @param message the msg text
     * @see Logger$Level
     */
    public synchronized void info(String message) {
        log(Logger$Level.INFO, message);
    }

    /**
     * Log a message at ERROR level.
     * @param message the msg text
     * @see Logger$Level
     */
    public synchronized void error(String message) {
        log(Logger$Level.ERROR, message);
    }

    /**
     * print a stack trace to the log
     * @param message the msg text
     * @param t the Exception or Thowable
     */
    public synchronized void error(String message, Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));

        String finalMessage;
        if (message != null) {
            finalMessage = message;
        } else {
            finalMessage = t.getMessage() != null ? t.getMessage() : "";
        }
        error(finalMessage + " " + w.toString());
    }

    /**
     * Print the exception message and stack trace to the log
     * @param t the Exception or Throwable
     */
    public synchronized void error(Throwable t) {
        error(t.getMessage(),t);
    }

    /**
     * Get the log Stream
     * @return the log Stream from the current stream handler
     */
    public PrintStream getStream() {
        return handler.getStream();
    }

    /**
     * Get the textual representation of log info.
     * @return a String of the Level level
     */
    public synchronized String toString() {
        return messages[1] + level + messages[2];
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }


    private static final String[] messages = new String[]{
        "".intern(),
        "".intern(),
        "".intern()
    };

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\n\u0074\u0031\u0017\u0065".charAt(i_%5));
        }
        messages[0] = new String(chars_).intern();
    }

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\n\u0074\u0031\u0017\u0065".charAt(i_%5));
        }
        messages[1] = new String(chars_).intern();
    }

    static {
        String s_ = "";
        char[] chars_ = s_.toCharArray();
        int xorInChar_ = 0;
        for (int i_ = 0, count_ = (xorInChar_=chars_.length); i_ < count_; i_++) {
            chars_[i_] = (char) (chars_[i_] ^ "\n\u0074\u0031\u0017\u0065".charAt(i_%5));
        }
        messages[2] = new String(chars_).intern();
    }

}
