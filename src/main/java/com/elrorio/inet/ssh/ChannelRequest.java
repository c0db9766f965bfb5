package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;

/**
 * <p>A request that opens a channel on a ConnectionClient.
 */
public interface ChannelRequest {

    /**
     * Opens the channel on the given client.
     *
     * @param client ConnectionClient
     * @throws IOException         if data input/output errors occur.
     * @throws ConnectionException if the underlying Connection cannot handle the request.
     */
    void execute(ConnectionClient client) throws IOException, ConnectionException;

    /**
     * Returns the channel opened by the last execution, or null.
     *
     * @return Channel value.
     */
    Channel getChannel();
}
