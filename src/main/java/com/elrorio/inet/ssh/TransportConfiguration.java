package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Logger$Level;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * <p>Settings of the transport layer: the host key verifier and the logging.
 */
public class TransportConfiguration {

    private volatile HostKeyVerifier hostKeyVerifier;
    private volatile Logger$Level loggerLevel;
    private volatile PrintStream loggerStream;

    public TransportConfiguration() {
        hostKeyVerifier = new NullHostKeyVerifier();
        loggerLevel = Logger$Level.OFF;
        loggerStream = System.out;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Preconditions.checkNotNull(hostKeyVerifier);

        this.hostKeyVerifier = hostKeyVerifier;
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

    /**
     * Opens the transport over the socket; returns after the first key exchange.
     *
     * @param socket connected socket.
     * @return TransportClient value.
     * @throws IOException if the version exchange or the key exchange fails.
     */
    public TransportClient createTransportClient(Socket socket) throws IOException {
        return new TransportClient(socket, hostKeyVerifier, new SshLogger(loggerLevel, loggerStream));
    }
}
