package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.NoneRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.ServiceRequest;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.Socket;

/**
 * <p>Settings of an SSH client, and the steps that make an authenticated connection: transport, user
 * authentication service (RFC 4252), connection service (RFC 4254).
 */
public class SshConfiguration {

    /**
     * This service is requested over the transport before any authentication request is sent.
     */
    private static final String USERAUTH_SERVICE = "ssh-userauth";

    /**
     * Named in the authentication request as the service the server starts once authentication
     * succeeds.
     */
    private static final String CONNECTION_SERVICE = "ssh-connection";

    private final TransportConfiguration transportConfiguration;

    private final ConnectionConfiguration connectionConfiguration;

    public SshConfiguration() {
        transportConfiguration = new TransportConfiguration();
        connectionConfiguration = new ConnectionConfiguration();
    }

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }

    /**
     * Connects to the server, authenticates the user and starts the connection service.
     *
     * @param connectionParameters server address and socket settings.
     * @param user                 the user: by password if it has one, else with no credentials.
     * @return ConnectionClient value.
     * @throws IOException if any step fails.
     */
    public ConnectionClient createConnectionClient(ConnectionParameters connectionParameters, User user)
            throws IOException {
        Preconditions.checkNotNull(connectionParameters);
        Preconditions.checkNotNull(user);
        // The socket is opened outside the try so that the catch can close it if no transport was
        // created.
        Socket socket = connectionParameters.createSocket();
        TransportClient transport = null;
        try {
            transport = transportConfiguration.createTransportClient(socket);

            ServiceRequest service = new ServiceRequest();
            service.setSession(transport);
            service.setServiceName(USERAUTH_SERVICE);
            // The user authentication service must be accepted before an authentication request
            // may be sent.
            service.run();
            if (!service.isSuccessful()) {
                throw new AuthenticationException(service.getError());
            }

            // A user with a password authenticates by password; otherwise the none method is
            // tried.
            AuthenticationRequest request = user.getPassword() != null ? new PasswordRequest() : new NoneRequest();
            request.setUser(user);
            request.setServiceName(CONNECTION_SERVICE);
            request.setTransportSession(transport);
            request.run();
            if (!request.isSuccessful()) {
                throw new AuthenticationException(request.getError());
            }

            // Every client created here shares the same connectionConfiguration.
            return new ConnectionClient(transport, connectionConfiguration);
        } catch (IOException e) {
            // Once a transport exists it is closed instead of the socket; the original exception
            // is then rethrown.
            if (transport != null) {
                transport.close();
            } else {
                socket.close();
            }
            throw e;
        }
    }
}
