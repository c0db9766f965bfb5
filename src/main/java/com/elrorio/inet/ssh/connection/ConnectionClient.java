/*
 * Client side of an SSH connection layer: it builds on Connection with a given transport and
 * configuration, registers a PortHandler for one channel type, and starts the connection from its
 * constructor. Callers then open session channels, direct TCP channels to a target, or remote port
 * bindings through it, and each of these passes this instance to the channel or handler that does
 * the work. The two strings used as the channel type name and as a message prefix are built once
 * when the class loads.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient extends Connection {

    /**
     * Shared between the channel handler registration and openRemotePort, so remote port requests
     * and the incoming channels of that type go through one object.
     */
    protected final PortHandler handler;
    private static final String[] strings;

    // The strings are stored XOR-obfuscated and decoded when the class loads.
    static {
        String[] values = new String[2];

        char[] first = "".toCharArray();
        for (int index = 0; index < first.length; index++) {
            int key;
            // The key repeats every five characters, so position 5 uses the same key as position
            // 0.
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 88;
                    break;
            }
            first[index] = (char) (first[index] ^ key);
        }
        values[0] = new String(first).intern();

        char[] second = "".toCharArray();
        for (int index = 0; index < second.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 88;
                    break;
            }
            second[index] = (char) (second[index] ^ key);
        }
        values[1] = new String(second).intern();

        strings = values;
    }

    public ConnectionClient(Transport transport, ConnectionConfiguration configuration) {
        super(transport, configuration);
        handler = new PortHandler();
        // The dispatcher field is inherited from Connection and receives this client.
        dispatcher = new Dispatcher(this);

        addChannelHandler(strings[0], handler);

        // Called last, so the handler and dispatcher are already in place when the connection
        // begins running.
        start();
    }

    public SessionClient openSession(long window, int packetSize) throws IOException {
        return SessionClient.create(window, packetSize, this);
    }

    public RemotePort openRemotePort(InetAddress bindAddress, int bindPort) throws IOException {
        Preconditions.checkNotNull(bindAddress);
        // Only a lower bound of 0 is checked here; the message combines strings[1] with the
        // rejected port.
        Preconditions.checkMinimum(bindPort, 0L, strings[1] + bindPort);

        return handler.getPortFor(bindAddress, bindPort, this);
    }

    public Channel openRemoteConnection(int windowSize,
                                        int packetSize,
                                        ConnectionParameters target,
                                        ConnectionParameters originator) throws IOException {
        // Only the target is checked; originator is passed on as given.
        Preconditions.checkNotNull(target);
        return TcpChannel.createDirect(windowSize, packetSize, target, originator, this);
    }

    public Channel openRemoteConnection(int windowSize,
                                        int packetSize,
                                        ConnectionParameters target) throws IOException {
        // The originator defaults to this host's address with port 0; getLocalHost can throw
        // UnknownHostException, which is an IOException.
        String originatorAddress = InetAddress.getLocalHost().getHostAddress();
        return openRemoteConnection(windowSize, packetSize, target,
                new ConnectionParameters(originatorAddress, 0));
    }

    public ProtocolVersion getServerVersion() {
        return transport.getServerVersion();
    }

}
