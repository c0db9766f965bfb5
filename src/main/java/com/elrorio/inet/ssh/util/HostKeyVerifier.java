package com.elrorio.inet.ssh.util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Decides whether the host key a server presents during key exchange is accepted.
 */
public interface HostKeyVerifier {

    /**
     * @param host the address of the server
     * @param hostKey the server's public host key blob
     * @throws IOException if the key is not accepted
     */
    void verify(InetAddress host, byte[] hostKey) throws IOException;
}
