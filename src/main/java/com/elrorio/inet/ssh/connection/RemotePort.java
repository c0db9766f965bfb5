package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * A port the server listens on for the client; each connection to it arrives as a channel.
 */
public class RemotePort {

    private final String address;
    private final int port;
    private final PortHandler handler;
    private final Connection connection;
    /**
     * Channels offered but not yet accepted, oldest first; guarded by this.
     */
    private final LinkedList channels = new LinkedList();
    private boolean closed = false;

    RemotePort(String address, int port, PortHandler handler, Connection connection) {
        this.address = address;
        this.port = port;
        this.handler = handler;
        this.connection = connection;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Waits for the next connection to the port.
     *
     * @return Channel value.
     * @throws IOException if the port or the connection closes first.
     */
    public synchronized Channel accept() throws IOException {
        try {
            while (channels.isEmpty() && !closed && !connection.isClosed()) {
                // A timed wait, because Connection's close never notifies this object; its close
                // is noticed within about a second.
                wait(1000);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        // Channels already queued are still handed out after close; only an empty queue throws.
        if (channels.isEmpty()) {
            throw new ConnectionException(address + ":" + port);
        }
        return (Channel) channels.removeFirst();
    }

    synchronized void offer(Channel channel) {
        channels.addLast(channel);
        notifyAll();
    }

    /**
     * Asks the server to stop listening on the port.
     *
     * @throws IOException if the request cannot be sent.
     */
    public void close() throws IOException {
        // Waiters are woken before the cancel is sent, so accept() fails promptly even if the send
        // blocks or fails.
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        handler.remove(this);
    }
}
