/*
 * Relays one accepted local socket through its own IpClientSsh. run calls startService, which
 * connects the SSH client, takes both pairs of streams, and starts two threads that copy bytes in
 * opposite directions in 4096-byte chunks. When a pump's input reaches end of stream, it
 * disconnects the SSH client and reports which side ended to onStreamClosed; once both sides have
 * ended, the connection tears down and notifies its service-ended listeners. If startService
 * throws, run closes the client socket and notifies listeners directly.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SshTunnelerConnection extends Thread {

    private IpClientSsh sshClient;
    private InputStream clientInput;
    private InputStream sshInput;
    private OutputStream clientOutput;
    private OutputStream sshOutput;
    private Socket clientSocket;
    /**
     * Cleared by disconnect; each pump checks it after every read and stops copying once it is
     * false.
     */
    private boolean running = true;
    /**
     * These two flags accumulate reports from both pump threads; teardown waits until both are
     * true.
     */
    private boolean clientEnded = false;
    private boolean sshEnded = false;
    private List serviceEndedListeners = new ArrayList();

    public SshTunnelerConnection(Socket socket, SshParameters sshParameters, String host, int port) {
        this.clientSocket = socket;
        // The SSH client is created here but not connected until startService runs on this thread.
        sshClient = new IpClientSsh(sshParameters, host, port);
    }

    public void disconnect() throws Exception {
        if (IpClientSsh.mode == 0) {
            // A second call returns at once because the first one cleared running.
            if (!running) {
                return;
            }
            running = false;
            // Closing the client socket makes a read blocked on it in the client-to-SSH pump
            // throw, which stops that pump.
            clientSocket.close();
            // the streams are only there once the service has started
            if (sshInput != null) {
                sshOutput.close();
                sshClient.disconnect();
                sshInput.close();
                clientOutput.close();
            }
        }
        sshClient.disconnect();
    }

    @Override
    public void run() {
        try {
            // startService returns as soon as the pumps are started, so this thread ends while the
            // relay continues on the pump threads.
            startService();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On a failed start the local peer's socket is closed and listeners are told, so
                // SshTunneler drops this connection.
                clientSocket.close();
            } catch (Exception ignored) {
            }
            fireServiceEnded();
        }
    }

    public void startService() throws Exception {
        int mode = IpClientSsh.mode;
        // connect must come first because IpClientSsh only sets its input and output streams
        // during connect.
        sshClient.connect();
        clientOutput = clientSocket.getOutputStream();
        clientInput = clientSocket.getInputStream();
        sshOutput = sshClient.getOutputStream();
        sshInput = sshClient.getInputStream();

        Thread sshToClientPump = new Thread() {
            @Override
            public void run() {
                try {
                    pumpSshToClient();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // A copy failure ends this direction: the SSH client is disconnected and
                        // the SSH side is reported as ended.
                        sshClient.disconnect();
                        onStreamClosed(true, false);
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        Thread clientToSshPump = new Thread() {
            @Override
            public void run() {
                try {
                    pumpClientToSsh();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        sshClient.disconnect();
                        onStreamClosed(false, true);
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        sshToClientPump.start();
        clientToSshPump.start();
        if (Preconditions.enabled) {
            mode++;
            IpClientSsh.mode = mode;
        }
    }

    private void pumpClientToSsh() throws Exception {
        boolean debug = IpClientSsh.mode != 0;
        // 0x1000 is 4096 bytes, the most copied per read.
        byte[] buffer = new byte[0x1000];
        int count = -1;
        // read blocks until data arrives and returns -1 at end of stream, which ends the loop.
        while ((count = clientInput.read(buffer)) != -1) {
            if (debug) {
                onStreamClosed(false, true);
                return;
            }
            // running is checked after the read, so bytes read after disconnect are dropped rather
            // than written.
            if (!running) {
                break;
            }
            sshOutput.write(buffer, 0, count);
        }
        // The local client closed its side, so the SSH client is disconnected and the client side
        // is reported ended.
        sshClient.disconnect();
        onStreamClosed(false, true);
    }

    private void pumpSshToClient() throws Exception {
        boolean debug = IpClientSsh.mode != 0;
        byte[] buffer = new byte[0x1000];
        int count = -1;
        while ((count = sshInput.read(buffer)) != -1) {
            if (debug) {
                onStreamClosed(true, false);
                return;
            }
            if (!running) {
                break;
            }
            clientOutput.write(buffer, 0, count);
        }
        sshClient.disconnect();
        onStreamClosed(true, false);
    }

    // Ends the service once both directions of the tunnel have finished
    private synchronized void onStreamClosed(boolean sshEnded, boolean clientEnded) throws Exception {
        boolean debug = IpClientSsh.mode != 0;
        // The method is synchronized so the two pump threads cannot interleave here. Example: the
        // SSH pump calls with (true, false), which sets sshEnded and returns since clientEnded is
        // still false; the client pump then calls with (false, true), both flags are now true, and
        // teardown proceeds.
        if (!debug) {
            if (sshEnded) {
                this.sshEnded = true;
            }
            if (clientEnded) {
                this.clientEnded = true;
            }
            if (!this.sshEnded || !this.clientEnded) {
                return;
            }
        } else if (!sshEnded) {
            return;
        }
        // Resources are closed before listeners are notified, so SshTunneler removes a connection
        // that is already shut down.
        disconnect();
        fireServiceEnded();
    }

    public void fireServiceEnded() {
        boolean debug = IpClientSsh.mode != 0;
        if (!debug && serviceEndedListeners == null) {
            return;
        }
        // Each listener gets a new event whose source is this connection.
        for (Object item : serviceEndedListeners) {
            SshServiceEndListener listener = (SshServiceEndListener) item;
            listener.serviceEnded(new SshTunnelerEvent(this));
            if (debug) {
                break;
            }
        }
    }

    public void addServiceEndedListener(SshServiceEndListener listener) {
        if (IpClientSsh.mode == 0 && serviceEndedListeners == null) {
            return;
        }
        serviceEndedListeners.add(listener);
    }

    public void removeServiceEndedListener(SshServiceEndListener listener) {
        if (IpClientSsh.mode == 0 && serviceEndedListeners == null) {
            return;
        }
        serviceEndedListeners.remove(listener);
    }

    /**
     * Carries the finished connection; SshTunneler uses getSource to remove it from its list.
     */
    class SshTunnelerEvent {

        private SshTunnelerConnection source;

        public SshTunnelerEvent(SshTunnelerConnection source) {
            this.source = source;
        }

        public SshTunnelerConnection getSource() {
            return source;
        }
    }

    /**
     * Implemented by SshTunneler to learn when a relayed connection has ended.
     */
    static interface SshServiceEndListener {

        public void serviceEnded(SshTunnelerEvent event);
    }
}
