package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.ChannelMessage;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * Reads the messages of a Connection's transport and hands each to its channel or to the connection.
 */
public class Dispatcher extends Thread {

    private final Connection connection;

    public Dispatcher(Connection connection) {
        this.connection = connection;
        // A daemon thread, so an open connection does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            // Stops on close or on the first IOException from the transport; a null message is
            // skipped.
            while (!connection.isClosed()) {
                Message message = connection.getTransport().receiveMessage();
                if (message != null) {
                    dispatch(message);
                }
            }
        } catch (IOException e) {
            // the transport is gone: so are the connection and its channels
        } finally {
            // Runs on every exit, including a runtime exception from a channel, so channels and
            // reply waiters are always woken.
            connection.onClosed();
        }
    }

    /**
     * Hands one incoming message to its receiver.
     *
     * @param message Message
     * @throws IOException if a reply cannot be sent.
     */
    protected void dispatch(Message message) throws IOException {
        if (message instanceof ChannelMessage) {
            Channel channel = connection.getChannel(((ChannelMessage) message).getRecipient());
            // Messages for a number with no registered channel, such as one already closed, are
            // dropped.
            if (channel != null) {
                channel.onMessage((ChannelMessage) message);
            }
        } else if (message instanceof SshMsgChannelOpen) {
            connection.onChannelOpen((SshMsgChannelOpen) message);
        } else if (message instanceof SshMsgGlobalRequest) {
            // Global requests from the server are refused when they want a reply and ignored
            // otherwise.
            if (((SshMsgGlobalRequest) message).getWantReply()) {
                connection.sendMessage(new SshMsgRequestFailure());
            }
        } else if (message instanceof SshMsgRequestSuccess || message instanceof SshMsgRequestFailure) {
            connection.onGlobalReply(message);
        }
    }
}
