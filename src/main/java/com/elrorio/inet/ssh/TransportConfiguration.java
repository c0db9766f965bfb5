package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Logger$Level;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.Socket;

/**
 * <p>Settings of the transport layer: the verifier of the server's host key.
 */
public class TransportConfiguration {

    private volatile HostKeyVerifier hostKeyVerifier;

    public TransportConfiguration() {
        hostKeyVerifier = new HostKeyFingerprintVerifier();
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Preconditions.checkNotNull(hostKeyVerifier);

        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Opens the transport over the socket; returns after the first key exchange.
     *
     * @param socket connected socket.
     * @return TransportClient value.
     * @throws IOException if the version exchange or the key exchange fails.
     */
    public TransportClient createTransportClient(Socket socket) throws IOException {
        return new TransportClient(socket, hostKeyVerifier, new SshLogger(Logger$Level.OFF, System.out));
    }
}
