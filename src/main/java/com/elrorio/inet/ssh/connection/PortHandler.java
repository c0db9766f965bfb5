package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remote port forwarding (RFC 4254, section 7.1): asks the server to listen on a port and hands the channels the
 * server opens for that port's connections to the RemotePort.
 */
public class PortHandler {

    /**
     * Window and maximum packet size granted to every forwarded channel the server opens.
     */
    private static final long WINDOW_SIZE = 65535;
    private static final int PACKET_SIZE = 32768;

    /**
     * The RemotePorts set up through this handler, guarded by itself; server opens are matched
     * against them.
     */
    private final List ports = new ArrayList();

    /**
     * Asks the server to listen on the given address and port.
     *
     * @param bindAddress address to bind on the server.
     * @param bindPort    port to bind; 0 lets the server choose.
     * @param connection  Connection
     * @return RemotePort value.
     * @throws IOException if the server refuses.
     */
    public RemotePort getPortFor(InetAddress bindAddress, int bindPort, Connection connection) throws IOException {
        // The textual address is both sent and kept, and later matched with equals, so the
        // server's open must carry the same string.
        String address = bindAddress.getHostAddress();
        Message reply = connection.sendGlobalRequest(
                new SshMsgGlobalRequest("tcpip-forward", true, encode(address, bindPort)));
        // Anything but a success reply, that is a failure, is a refusal.
        if (!(reply instanceof SshMsgRequestSuccess)) {
            throw new ConnectionException(address + ":" + bindPort);
        }
        int port = bindPort;
        // With port 0 the server picks the port and returns it as a uint32 in the success data;
        // that number is what later opens match.
        if (port == 0) {
            port = SshUint32.readIntFrom(new ByteArrayInputStream(((SshMsgRequestSuccess) reply).getData()));
        }
        RemotePort remotePort = new RemotePort(address, port, this, connection);
        synchronized (ports) {
            ports.add(remotePort);
        }
        return remotePort;
    }

    void remove(RemotePort port) throws IOException {
        synchronized (ports) {
            // Only the call that actually removes the port sends the cancel, so closing a
            // RemotePort twice cancels once.
            if (!ports.remove(port)) {
                return;
            }
        }
        // Sent without wanting a reply, so it does not wait on the connection's reply queue.
        port.getConnection().sendGlobalRequest(
                new SshMsgGlobalRequest("cancel-tcpip-forward", false, encode(port.getAddress(), port.getPort())));
    }

    /**
     * Accepts a channel the server opens for a connection to one of the ports, or refuses it.
     *
     * @param message    the server's open message.
     * @param connection Connection
     * @throws IOException if the answer cannot be sent.
     */
    void onChannelOpen(SshMsgChannelOpen message, Connection connection) throws IOException {
        InputStream data = new ByteArrayInputStream(message.getData());
        // Only the leading connected address and port are read; they identify which forwarded port
        // the connection came to.
        String address = new String(SshString.readValue(data), StandardCharsets.UTF_8);
        int port = SshUint32.readIntFrom(data);

        RemotePort target = null;
        synchronized (ports) {
            for (Iterator i = ports.iterator(); i.hasNext() && target == null; ) {
                RemotePort candidate = (RemotePort) i.next();
                if (candidate.getPort() == port && candidate.getAddress().equals(address)) {
                    target = candidate;
                }
            }
        }
        // An open for a port that is not, or no longer, forwarded is refused as administratively
        // prohibited.
        if (target == null) {
            connection.sendMessage(new SshMsgChannelOpenFailure(message.getSender(),
                    SshMsgChannelOpenFailure.ADMINISTRATIVELY_PROHIBITED, ""));
            return;
        }
        target.offer(TcpChannel.createForwarded(message, WINDOW_SIZE, PACKET_SIZE, connection));
    }

    private static byte[] encode(String address, int port) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(address.getBytes(StandardCharsets.UTF_8), data);
        SshUint32.writeIntTo(port, data);
        return data.toByteArray();
    }
}
