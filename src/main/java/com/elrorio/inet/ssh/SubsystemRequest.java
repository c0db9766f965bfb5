package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * <p>ChannelRequest implementation that is used to create Subsystem sessions.
 */
public final class SubsystemRequest implements ChannelRequest {

    private SessionRequest session;

    private String subsystem;

    private boolean wantReply;

    /**
     * Creates a SubsystemRequest instance for the given SessionRequest, subsystem name and reply preference.
     *
     * @param session    session request.
     * @param subsystem  name of the subsystem to start.
     * @param wantReply  indicate whether the server must respond (success or failure) to this request.
     */
    public SubsystemRequest(SessionRequest session, String subsystem, boolean wantReply) {
        Preconditions.checkNotNull(session);
        this.session = session;
        Preconditions.checkNotEmpty(subsystem);
        this.subsystem = subsystem;
        this.wantReply = wantReply;
    }

    /**
     * Returns the window size for this request.
     *
     * @return long value.
     */
    public long getWindowSize() {
        return session.getWindowSize();
    }

    /**
     * Returns the packet size for this request.
     *
     * @return int value.
     */
    public int getPacketSize() {
        return session.getPacketSize();
    }

    /**
     * Returns the name of the subsystem to start.
     *
     * @return String value.
     */
    public String getSubsystem() {
        return subsystem;
    }

    /**
     * Operation implementation.
     *
     * @param client Connection
     * @throws IOException         if data input/output errors occur during session creation.
     * @throws ConnectionException if the underlying Connection cannot handle the request.
     */
    public synchronized void execute(ConnectionClient client) throws IOException, ConnectionException {
        session.execute(client);
        ((SessionClient) getChannel()).startSubsystem(subsystem, wantReply);
    }

    /**
     * Returns the channel of the underlying session request.
     *
     * @return Channel value.
     */
    public Channel getChannel() {
        return session.getChannel();
    }
}
