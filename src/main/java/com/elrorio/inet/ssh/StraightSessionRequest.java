package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * <p>SessionRequest implementation that will result in a SessionClient instance.  No special SessionClient functionality
 * is indicated.
 */
public final class StraightSessionRequest extends SessionRequest {

    /**
     * Creates a StraightSessionRequest instance with the given window and packet sizes.
     *
     * @param windowSize window size for this session.
     * @param packetSize packet size for this session.
     */
    public StraightSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    /**
     * Creates a StraightSessionRequest instance with the default values for window and packet sizes.
     */
    public StraightSessionRequest() {
    }

    /**
     * Operation implementation.
     *
     * @param client ConnectionClient
     * @throws IOException         if data input/output errors occur during session creation.
     * @throws ConnectionException if the underlying Connection cannot handle the request.
     */
    public synchronized void execute(ConnectionClient client) throws IOException, ConnectionException {
        Preconditions.checkNotNull(client);
        channel = client.openSession(windowSize, packetSize);
    }
}
