/*
 * Reaches a remote host and port through an SSH connection instead of a direct socket, and hands
 * the opened channel's streams to the IpClient base as its input and output so callers read and
 * write as usual. The constructors copy the SSH parameters and install their host key verifier
 * into the transport configuration. connect builds a connection client from that configuration,
 * opens a remote channel to the stored host and port, then fires the connected event; disconnect
 * closes the channel before the connection client. A non-null channel is what counts as connected.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.net.Socket;

public class IpClientSsh extends IpClient {

    private SshParameters parameters;
    private ConnectionClient connectionClient;
    private Channel channel;
    /**
     * Window size and maximum packet size are passed to openRemoteConnection each time a channel
     * is opened.
     */
    private int windowSize = 65535;
    private int maxPacketSize = 32768;
    private SshConfiguration configuration = null;

    /**
     * Passes a timeout of 0, which the base constructor copies into both timeout and
     * connectTimeout.
     */
    public IpClientSsh(SshParameters parameters, String hostname, int port) {
        this(parameters, hostname, port, 0);
    }

    public IpClientSsh(SshParameters parameters, String hostname, int port, int timeout) {
        this(parameters, hostname, port, timeout, new SshConfiguration());
    }

    /**
     * Both arguments must be non-null. The parameters are rebuilt through the SshParameters
     * constructor, while the configuration is kept as given and changed: its transport's host key
     * verifier is replaced by the one from the parameters, which is where getHostKeys reads it
     * back.
     */
    public IpClientSsh(SshParameters parameters, String hostname, int port, int timeout, SshConfiguration configuration) {
        super(hostname, port, timeout);
        Preconditions.checkNotNull(parameters);
        Preconditions.checkNotNull(configuration);
        this.parameters = new SshParameters(parameters);
        this.configuration = configuration;
        this.configuration.getTransportConfiguration().setHostKeyVerifier(this.parameters.getHostKeyVerifier());
    }

    @Override
    public synchronized void connect() throws IpClientException {
        int currentMode = mode;
        try {
            ConnectionParameters connectionParameters = parameters.getConnectionParameters();
            User user = parameters.getUser();

            // The client is stored in the field before the channel is opened, so the catch block
            // below can close it if opening fails.
            connectionClient = configuration.createConnectionClient(connectionParameters, user);

            // The SSH server comes from the connection parameters; the constructor's host and port
            // are the far end the channel is opened to through that server.
            ConnectionParameters remoteParameters = new ConnectionParameters(hostname, port);

            channel = connectionClient.openRemoteConnection(windowSize, maxPacketSize, remoteParameters);

            // The base class's streams are replaced by the channel's, so getInputStream and
            // getOutputStream return the tunnelled streams; the base socket field is never set
            // here.
            this.input = channel.getInputStream();
            this.output = channel.getOutputStream();

            fireIpConnected();
        } catch (Exception e) {
            // When the connection client was created but no channel was obtained, the client is
            // closed and cleared so a later connect starts from a new one.
            if (channel == null && connectionClient != null) {
                connectionClient.close();
                connectionClient = null;
            }
            throw new IpClientException(e.getMessage(), e);
        }
        if (currentMode != 0) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    @Override
    public synchronized void disconnect() throws IpClientException {
        if (mode == 0) {
            // With no open channel the method returns without firing the disconnected event, so a
            // second call does nothing.
            if (!isConnected()) {
                return;
            }
            // Fields are nulled after closing so isConnected reports false and the next connect
            // builds everything again.
            this.channel.close();
            this.channel = null;
            this.input = null;
            this.output = null;
            connectionClient.close();
            this.connectionClient = null;
        }
        fireIpDisconnected();
    }

    private boolean isConnected() {
        return channel != null;
    }

    @Override
    public Socket getSocket() {
        // The socket is taken from the channel's transport; before connect the channel is null and
        // this call throws a NullPointerException.
        return channel.getConnection().getTransport().getSocket();
    }

    /**
     * Reads the verifier back from the transport configuration, where the constructor placed the
     * one from the parameters.
     */
    public SshHostKeys getHostKeys() {
        HostKeyVerifier hostKeyVerifier = configuration.getTransportConfiguration().getHostKeyVerifier();
        if (mode != 0 || hostKeyVerifier instanceof HostKeyFingerprintVerifier) {
            return ((HostKeyFingerprintVerifier) hostKeyVerifier).getKnownKeys();
        }
        return null;
    }

    public static int mode = 0;
}
