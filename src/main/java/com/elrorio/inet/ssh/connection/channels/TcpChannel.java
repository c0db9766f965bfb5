package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A TCP/IP forwarding channel (RFC 4254, section 7): opened by the client to reach a host through the server, or by
 * the server for a connection to a forwarded remote port.
 */
public class TcpChannel extends Channel {

    /**
     * Opens a channel to the given host and port through the server.
     *
     * @param windowSize initial window size.
     * @param packetSize maximum packet size.
     * @param target     host and port to connect to.
     * @param originator address and port the connection comes from.
     * @param connection Connection
     * @return TcpChannel value.
     * @throws IOException if the server refuses the channel.
     */
    public static TcpChannel createDirect(int windowSize, int packetSize, ConnectionParameters target,
                                          ConnectionParameters originator, Connection connection) throws IOException {
        // Both endpoints are required because the direct-tcpip data always carries the target and
        // the originator.
        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(originator);
        // Channel data in the order of RFC 4254, section 7.2: target host, target port, originator
        // host, originator port. Hosts are UTF-8 strings and ports are uint32.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(target.getHost().getBytes(StandardCharsets.UTF_8), data);
        SshUint32.writeIntTo(target.getPort(), data);
        SshString.writeValue(originator.getHost().getBytes(StandardCharsets.UTF_8), data);
        SshUint32.writeIntTo(originator.getPort(), data);

        TcpChannel channel = new TcpChannel(windowSize, packetSize, connection);
        // Sends the open under the type name "direct-tcpip". A refused open propagates to the
        // caller as an IOException.
        channel.open("direct-tcpip", data.toByteArray());
        return channel;
    }

    /**
     * Accepts a channel the server opens for a forwarded port.
     *
     * @param message    the server's open message.
     * @param windowSize initial window size.
     * @param packetSize maximum packet size.
     * @param connection Connection
     * @return TcpChannel value.
     * @throws IOException if the confirmation cannot be sent.
     */
    public static TcpChannel createForwarded(SshMsgChannelOpen message, long windowSize, int packetSize,
                                             Connection connection) throws IOException {
        // The server chose the channel type and data, so this channel only answers the given open
        // message.
        TcpChannel channel = new TcpChannel(windowSize, packetSize, connection);
        channel.accept(message);
        return channel;
    }

    /**
     * The window size is a long because it holds a uint32; createDirect widens its int argument.
     */
    protected TcpChannel(long windowSize, int packetSize, Connection connection) {
        super(windowSize, packetSize, connection);
    }
}
