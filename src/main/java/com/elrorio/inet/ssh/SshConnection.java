package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>A Connection over a channel of an SSH connection.
 */
public class SshConnection implements Connection {

    private final ConnectionClient client;

    private final Channel channel;

    private final boolean ownsClient;

    private volatile boolean closed = false;

    /**
     * Creates a SshConnection over the given channel.
     *
     * @param client     the SSH connection the channel belongs to.
     * @param channel    the channel.
     * @param ownsClient whether closing this connection closes the SSH connection too.
     */
    public SshConnection(ConnectionClient client, Channel channel, boolean ownsClient) {
        Preconditions.checkNotNull(client);
        Preconditions.checkNotNull(channel);
        this.client = client;
        this.channel = channel;
        this.ownsClient = ownsClient;
    }

    public InputStream getInputStream() {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }

    public void close() {
        if (closed) {
            return;
        }
        // Set before closing, so a second call returns at once.
        closed = true;
        channel.close();
        // The SSH connection is closed only if this connection owns it; otherwise it stays open.
        if (ownsClient) {
            client.close();
        }
    }

    public boolean isClosed() {
        // Also true when the channel is no longer open although close was never called here.
        return closed || !channel.isOpen();
    }
}
