/*
 * Holds the logging settings of an SFTP client and builds loggers from them. Both fields are
 * volatile, so a setter call on one thread is seen by a later createLogger call on another. A
 * logger receives the level and stream held at the moment it is built, so changing the settings
 * afterwards leaves existing loggers as they were.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Logger;
import com.elrorio.util.Logger$Level;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;

/**
 * Settings of an {@link SftpClient}: where and how much it logs.
 */
public class SftpConfiguration {

    private volatile Logger$Level loggerLevel;
    private volatile PrintStream loggerStream;

    /**
     * Defaults: logging off, output to standard out.
     */
    public SftpConfiguration() {
        loggerLevel = Logger$Level.OFF;
        loggerStream = System.out;
    }

    public Logger$Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * The null check runs before assignment, so a null argument leaves the previous level in
     * place.
     */
    public void setLoggerLevel(Logger$Level loggerLevel) {
        Preconditions.checkNotNull(loggerLevel);

        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    /**
     * As with the level, the check precedes the write, so the stream is never replaced by null
     * here.
     */
    public void setLoggerStream(PrintStream loggerStream) {
        Preconditions.checkNotNull(loggerStream);

        this.loggerStream = loggerStream;
    }

    /**
     * Builds a new logger on each call rather than caching one, so each call reflects the current
     * settings.
     */
    public SftpLogger createLogger() {
        return new SftpLogger(loggerLevel, loggerStream);
    }

    /**
     * Logs the life cycle and the packets of an SFTP session.
     */
    public static class SftpLogger extends Logger {

        public SftpLogger(Logger$Level level, PrintStream stream) {
            super(level, stream);
        }

        public void started() {
            info("SFTP session started");
        }

        public void closed() {
            info("SFTP session closed");
        }

        /**
         * Logs the packet's toString at fine level, prefixed with '>' for outgoing; packetReceived
         * uses '<' so the two directions read apart in one log.
         */
        public void packetSent(SftpPacket packet) {
            fine("> " + packet);
        }

        public void packetReceived(SftpPacket packet) {
            fine("< " + packet);
        }
    }
}
