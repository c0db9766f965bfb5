/*
 * Base for key exchange algorithms: it holds the transport and the algorithm name, and declares
 * the client and server runs, each returning a KeyCreator.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {

    public static int exchangeCount = 0;

    protected final Transport transport;
    protected final String algorithm;

    /**
     * Both arguments are null-checked, so subclasses can use the fields directly.
     */
    protected KeyExchange(String algorithm, Transport transport) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(transport);
        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * The server run takes the host key pair used to sign the exchange hash.
     */
    public abstract KeyCreator runClient(boolean verify, KeyFormat keyFormat) throws IOException;
    public abstract KeyCreator runServer(KeyPair keyPair, KeyFormat keyFormat) throws IOException;
}
