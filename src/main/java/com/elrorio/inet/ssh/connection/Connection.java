/*
 * Runs the connection protocol for one transport. It registers the message types with the
 * transport and numbers the channels, keeping them in a map by local id. A Dispatcher thread feeds
 * incoming messages back through getChannel, onChannelOpen and onGlobalReply. A caller of a global
 * request blocks on the globalReplies queue until a reply is added or onClosed marks the
 * connection closed. Both close and the Dispatcher's exit run onClosed, so it may run twice; the
 * second run finds no channels left.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The connection protocol (RFC 4254) over an authenticated transport: numbers the channels, routes the incoming
 * messages to them (through the Dispatcher), hands channel opens from the server to the registered handlers and
 * carries the global requests.
 */
public abstract class Connection {

    protected final Transport transport;
    protected final ConnectionConfiguration configuration;
    /**
     * Not set here; start dereferences it, so a subclass must assign it before start or start
     * throws NullPointerException.
     */
    protected Dispatcher dispatcher;

    /**
     * Maps each local channel id (boxed as Integer) to its Channel; guarded by this, the monitor
     * of register, unregister and getChannel.
     */
    private final Map channels = new HashMap();
    /**
     * Maps each channel type to its PortHandler, one per type; a later addChannelHandler for the
     * same type replaces the earlier one.
     */
    private final Map channelHandlers = new HashMap();
    /**
     * Holds global replies in arrival order under their own monitor, so a caller waiting for a
     * reply never holds the connection lock the Dispatcher needs for getChannel.
     */
    private final LinkedList globalReplies = new LinkedList();
    /**
     * Counts up from 0 and is never reused, so a closed channel's id is not handed to a later
     * channel.
     */
    private int nextChannelId = 0;
    /**
     * Volatile because it is written under the connection lock but read without it, by the
     * Dispatcher loop and inside the globalReplies lock.
     */
    private volatile boolean closed = false;

    protected Connection(Transport transport, ConnectionConfiguration configuration) {
        Preconditions.checkNotNull(transport);
        Preconditions.checkNotNull(configuration);
        this.transport = transport;
        this.configuration = configuration;

        // The Dispatcher tells incoming messages apart by class, so each connection-protocol type
        // number is paired here with its message class.
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess.class);
        transport.registerMessage(SshMsgRequestFailure.TYPE, SshMsgRequestFailure.class);
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    public Transport getTransport() {
        return transport;
    }

    /**
     * Starts dispatching the incoming messages.
     */
    protected void start() {
        dispatcher.start();
    }

    /**
     * Registers the handler of the channels of the given type that the server opens.
     *
     * @param channelType channel type.
     * @param handler     PortHandler
     */
    protected void addChannelHandler(String channelType, PortHandler handler) {
        Preconditions.checkNotNull(channelType);
        Preconditions.checkNotNull(handler);
        synchronized (channelHandlers) {
            channelHandlers.put(channelType, handler);
        }
    }

    public void sendMessage(Message message) throws IOException {
        transport.sendMessage(message);
    }

    /**
     * Gives the channel its local number.
     *
     * @param channel Channel
     * @return int value.
     */
    public synchronized int register(Channel channel) {
        int id = nextChannelId++;
        channels.put(Integer.valueOf(id), channel);
        return id;
    }

    public synchronized void unregister(Channel channel) {
        channels.remove(Integer.valueOf(channel.getLocalId()));
    }

    public synchronized Channel getChannel(int localId) {
        return (Channel) channels.get(Integer.valueOf(localId));
    }

    /**
     * Sends a global request and, if it wants a reply, waits for it.
     *
     * @param request SshMsgGlobalRequest
     * @return the reply (SshMsgRequestSuccess or SshMsgRequestFailure), or null if no reply is wanted.
     * @throws IOException if the connection fails or closes before the reply.
     */
    public Message sendGlobalRequest(SshMsgGlobalRequest request) throws IOException {
        // Replies are taken from the head of the queue, so each waiter gets the oldest reply not
        // yet taken; wait releases this lock so onGlobalReply can add to it.
        synchronized (globalReplies) {
            sendMessage(request);
            // A request without want-reply gets no answer from the server, so null is returned
            // right after sending.
            if (!request.getWantReply()) {
                return null;
            }
            try {
                // Loops rather than waiting once, since notifyAll also wakes waiters on close and
                // on replies another waiter then takes.
                while (globalReplies.isEmpty() && !closed) {
                    globalReplies.wait();
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            // Empty here means the loop ended because onClosed set closed; a reply that arrived
            // before the close is still returned.
            if (globalReplies.isEmpty()) {
                throw new ConnectionException(request.getRequestName());
            }
            return (Message) globalReplies.removeFirst();
        }
    }

    /**
     * Called by the Dispatcher for each request success or failure; notifyAll wakes every waiting
     * sender and the first to retake the lock takes the reply.
     */
    void onGlobalReply(Message reply) {
        synchronized (globalReplies) {
            globalReplies.addLast(reply);
            globalReplies.notifyAll();
        }
    }

    void onChannelOpen(SshMsgChannelOpen message) throws IOException {
        PortHandler handler;
        // The map lock is held only for the lookup; the handler runs without it, so its own
        // sending does not block addChannelHandler.
        synchronized (channelHandlers) {
            handler = (PortHandler) channelHandlers.get(message.getChannelType());
        }
        if (handler == null) {
            // A type with no handler is refused with UNKNOWN_CHANNEL_TYPE and an empty
            // description, addressed to the server's sender id because no local channel exists.
            sendMessage(new SshMsgChannelOpenFailure(message.getSender(),
                    SshMsgChannelOpenFailure.UNKNOWN_CHANNEL_TYPE, ""));
        } else {
            handler.onChannelOpen(message, this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the channels and the transport.
     */
    public void close() {
        // Channels are copied under the lock and closed outside it: Channel.onMessage calls
        // unregister while holding a channel lock, so taking channel locks while holding this one
        // could deadlock against it.
        List open;
        synchronized (this) {
            open = new ArrayList(channels.values());
        }
        for (Iterator i = open.iterator(); i.hasNext(); ) {
            ((Channel) i.next()).close();
        }
        // Channels get to send their close messages before the transport closes; onClosed then
        // empties the map and wakes global-request waiters.
        onClosed();
        transport.close();
    }

    // Marks the connection closed and wakes everyone who waits on it.
    void onClosed() {
        List open;
        synchronized (this) {
            // Set before the waiters are woken below, so each woken sendGlobalRequest sees the
            // connection closed.
            closed = true;
            open = new ArrayList(channels.values());
            channels.clear();
        }
        // Each channel is told outside the lock, for the same lock-order reason as in close; it
        // goes CLOSED and wakes its own waiters.
        for (Iterator i = open.iterator(); i.hasNext(); ) {
            ((Channel) i.next()).onConnectionClosed();
        }
        // Without this wake-up, a sendGlobalRequest caller with no reply would wait forever
        // instead of throwing ConnectionException.
        synchronized (globalReplies) {
            globalReplies.notifyAll();
        }
    }
}
