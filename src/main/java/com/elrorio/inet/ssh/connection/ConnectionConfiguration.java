/*
 * Holds logging settings for a connection, defaulting to level OFF and System.out, and turns them
 * into an SshLogger on demand.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.Logger$Level;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;

public class ConnectionConfiguration {

    /**
     * Volatile so a setter call on one thread is seen by later reads on other threads.
     */
    private volatile Logger$Level loggerLevel;
    private volatile PrintStream loggerStream;

    public ConnectionConfiguration() {
        loggerLevel  = Logger$Level.OFF;
        loggerStream = System.out;
    }

    public Logger$Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Logger$Level loggerLevel) {
        Preconditions.checkNotNull(loggerLevel);

        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Preconditions.checkNotNull(loggerStream);

        this.loggerStream = loggerStream;
    }

    public SshLogger createLogger() {
        // Reads both fields at call time; later setter calls do not change the values this logger
        // was given.
        return new SshLogger(loggerLevel, loggerStream);
    }

}
