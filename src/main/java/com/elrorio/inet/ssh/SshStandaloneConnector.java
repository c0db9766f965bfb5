/*
 * Opens SSH connections for the generic Connector interface from a configuration, connection
 * parameters, a user and a channel request. openConnection asks the configuration for a
 * ConnectionClient, runs the channel request against it, copies the incoming window limits from
 * the parameters onto the resulting channel and wraps client and channel in an SshConnection.
 * Parameters and user are copied on the way in and out, so caller changes do not reach the stored
 * values; the configuration and channel request are held by reference. The setters reject null
 * through Preconditions.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SshStandaloneConnector
    implements Connector
{
    private SshConfiguration configuration;
    private ConnectionParameters connectionParameters;
    private User user;
    private ChannelRequest channelRequest;

    public SshStandaloneConnector(SshConfiguration configuration, ConnectionParameters connectionParameters, User user, ChannelRequest channelRequest)
    {
        setConfiguration(configuration);
        setConnectionParameters(connectionParameters);
        setUser(user);
        this.channelRequest = channelRequest;
    }

    public SshConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(SshConfiguration configuration)
    {
        Preconditions.checkNotNull(configuration);
        this.configuration = configuration;
    }

    public ConnectionParameters getConnectionParameters()
    {
        // Returns a copy, so editing the result leaves this connector unchanged.
        return new ConnectionParameters(connectionParameters);
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters)
    {
        Preconditions.checkNotNull(connectionParameters);
        this.connectionParameters = new ConnectionParameters(connectionParameters);
    }

    public User getUser()
    {
        return new User(user);
    }

    public void setUser(User user)
    {
        Preconditions.checkNotNull(user);
        this.user = new User(user);
    }

    public ChannelRequest getChannelRequest()
    {
        return channelRequest;
    }

    public void setChannelRequest(ChannelRequest channelRequest)
    {
        Preconditions.checkNotNull(channelRequest);
        this.channelRequest = channelRequest;
    }

    public String getAddress()
    {
        return connectionParameters.getHost();
    }

    public int getPort()
    {
        return connectionParameters.getPort();
    }

    public long getTimeout()
    {
        return connectionParameters.getConnectionTimeout();
    }

    public void setTimeout(long timeout)
        throws IOException
    {
        // The timeout is narrowed to int, so only values within int range carry over unchanged.
        connectionParameters.setConnectionTimeout((int)timeout);
    }

    public boolean isClosed()
    {
        return false;
    }

    public Connection openConnection()
        throws IOException
    {
        ConnectionClient client = configuration.createConnectionClient(connectionParameters, user);
        // The request must run before getChannel, which reads the channel it produced on this
        // client.
        channelRequest.execute(client);

        Channel channel = channelRequest.getChannel();
        // Reads both window limits from a fresh copy of the parameters.
        channel.getIncomingWindow().setMinWindowSize(getConnectionParameters().getMinIncomingWindowSize());
        channel.getIncomingWindow().setMaxWindowSize(getConnectionParameters().getMaxIncomingWindowSize());

        return new SshConnection(client, channel, true);
    }

    public void close()
    {
    }
}
