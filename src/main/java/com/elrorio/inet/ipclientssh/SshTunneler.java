/*
 * Forwards a local TCP port to a remote host and port over SSH. It listens on the local port, and
 * for each accepted socket starts an SshTunnelerConnection thread that opens its own SSH client
 * and relays bytes. Connections are added to a list on accept and removed when one reports through
 * the serviceEnded callback. start blocks in the accept loop, so stop has to be called from
 * another thread; it clears the running flag, disconnects the tracked connections and closes the
 * server socket.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public class SshTunneler implements SshTunnelerConnection.SshServiceEndListener {

    private int localPort;
    private SshParameters sshParameters;
    private String remoteHost;
    private int remotePort;
    private boolean running = false;
    /**
     * A Vector is used because it is written by the accepting thread and by connection threads
     * through serviceEnded; its methods are synchronized.
     */
    private Vector connections = new Vector();
    private ServerSocket serverSocket = null;

    public SshTunneler(int localPort, SshParameters sshParameters, String remoteHost, int remotePort) {
        this.localPort = localPort;
        this.sshParameters = sshParameters;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public void start() throws Exception {
        running = true;
        acceptConnections();
    }

    private void acceptConnections() throws Exception {
        boolean debug = IpClientSsh.mode != 0;
        // A bind failure on the local port is thrown out of start before any connection is
        // accepted.
        serverSocket = new ServerSocket(localPort);

        Socket socket = null;

        while (running) {
            try {
                socket = serverSocket.accept();
            } catch (SocketException ex) {
                System.out.println(ex.getMessage());
                if (debug) {
                    break;
                }
                continue;
            }

            SshTunnelerConnection connection = new SshTunnelerConnection(
                socket, sshParameters, remoteHost, remotePort
            );
            connection.addServiceEndedListener(this);
            connections.add(connection);
            // Each connection runs on its own thread, so the loop returns to accept at once.
            connection.start();
        }
    }

    public void stop() throws Exception {
        boolean debug = IpClientSsh.mode != 0;
        running = false;
        for (int i = 0; connections.size() > i; i++) {
            SshTunnelerConnection connection = (SshTunnelerConnection) connections.get(i);
            connection.disconnect();
            if (debug) {
                return;
            }
        }
        serverSocket.close();
    }

    public void serviceEnded(SshTunnelerConnection.SshTunnelerEvent event) {
        // The event's source is the connection that finished, so exactly that entry is dropped.
        connections.remove(event.getSource());
    }
}
