/*
 * Holds one connection-protocol channel. Its state moves from OPENING to OPEN, either through open
 * after the server confirms or directly through accept. It becomes CLOSED on an open failure, the
 * server's close or the end of the connection. User threads use the streams and sendRequest and
 * wait on the channel's monitor, while the Dispatcher thread calls onMessage, which changes the
 * shared state and wakes them. Incoming data is buffered as chunks and the incoming window is
 * reconsidered as they drain; outgoing data is cut to fit the server's window and packet size.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.ChannelMessage;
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
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A channel of the connection protocol (RFC 4254, section 5): data flows in both directions within the windows
 * and packet sizes that each side grants.
 */
public abstract class Channel {

    /**
     * Values of state; writes, EOF, requests and close messages only go out in OPEN.
     */
    private static final int OPENING = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;

    protected final Connection connection;
    protected final int localId;
    protected final int packetSize;
    /**
     * Window for data this side receives; its size is announced in the open or confirmation
     * message and every received data or extended data packet is consumed from it.
     */
    protected final Window incomingWindow;

    /**
     * Filled from the server's confirmation or open message; while the channel is OPENING these
     * hold their defaults.
     */
    protected int remoteId;
    /**
     * Bytes the server still accepts: write subtracts each packet and waits at 0, a window adjust
     * adds to it.
     */
    protected long remoteWindow;
    protected int remotePacketSize;

    private int state = OPENING;
    private String failure;
    /**
     * eofSent and closeSent each go true once; after either, write throws and sendEof does
     * nothing, and closeSent also stops window adjusts.
     */
    private boolean eofSent;
    private boolean closeSent;
    /**
     * Channel request replies, TRUE for success and FALSE for failure, in arrival order.
     */
    private final LinkedList replies = new LinkedList();

    // received data not read yet
    private final LinkedList chunks = new LinkedList();
    private int chunkOffset;
    /**
     * Bytes held in chunks minus chunkOffset; windowAdjustment hands it to the incoming window.
     */
    private long unread;
    /**
     * Once set, reads drain what is buffered and then return -1, and newly received data is
     * dropped.
     */
    private boolean eofReceived;

    private final InputStream inputStream = new ChannelInputStream();
    private final OutputStream outputStream = new ChannelOutputStream();

    protected Channel(long windowSize, int packetSize, Connection connection) {
        Preconditions.checkNotNull(connection);
        this.connection = connection;
        this.packetSize = packetSize;
        this.incomingWindow = new Window(windowSize);
        // Registering in the constructor makes the channel findable by id before open or accept
        // sends anything, so an immediate confirmation still reaches it.
        this.localId = connection.register(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public int getLocalId() {
        return localId;
    }

    public Window getIncomingWindow() {
        return incomingWindow;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public synchronized boolean isOpen() {
        return state == OPEN;
    }

    /**
     * Asks the server to open this channel and waits for its answer.
     *
     * @param channelType channel type.
     * @param data        channel-type-specific data.
     * @throws IOException if the server refuses the channel or the connection fails.
     */
    protected void open(String channelType, byte[] data) throws IOException {
        // Sent before taking the monitor; waitWhile checks state before waiting, so a confirmation
        // handled in between is not missed.
        connection.sendMessage(new SshMsgChannelOpen(channelType, localId, incomingWindow.getSize(), packetSize, data));
        synchronized (this) {
            waitWhile(OPENING);
            if (state != OPEN) {
                // A refused channel is removed from the connection so its id no longer receives
                // messages.
                connection.unregister(this);
                throw new ConnectionException(failure != null ? failure : channelType);
            }
        }
    }

    /**
     * Accepts a channel the server opens.
     *
     * @param message the server's open message.
     * @throws IOException if the confirmation cannot be sent.
     */
    protected void accept(SshMsgChannelOpen message) throws IOException {
        synchronized (this) {
            remoteId = message.getSender();
            remoteWindow = message.getWindowSize();
            remotePacketSize = message.getMaxPacketSize();
            state = OPEN;
        }
        connection.sendMessage(new SshMsgChannelOpenConfirmation(remoteId, localId, incomingWindow.getSize(), packetSize));
    }

    /**
     * Sends a channel request and, if it wants a reply, waits for it.
     *
     * @param requestType request type.
     * @param wantReply   whether the server must reply.
     * @param data        request-specific data.
     * @throws IOException if the server refuses the request or the channel closes.
     */
    protected void sendRequest(String requestType, boolean wantReply, byte[] data) throws IOException {
        synchronized (this) {
            // Requests are refused locally unless the channel is OPEN, including while it awaits
            // confirmation.
            if (state != OPEN) {
                throw new ConnectionException(requestType);
            }
            connection.sendMessage(new SshMsgChannelRequest(remoteId, requestType, wantReply, data));
            if (!wantReply) {
                return;
            }
            // A close with no reply leaves the queue empty and, like a FALSE reply, ends in
            // ConnectionException.
            while (replies.isEmpty() && state == OPEN) {
                waitHere();
            }
            if (replies.isEmpty() || !((Boolean) replies.removeFirst()).booleanValue()) {
                throw new ConnectionException(requestType);
            }
        }
    }

    /**
     * Closes the channel: nothing more is sent or read.
     */
    public void close() {
        int remote;
        synchronized (this) {
            eofReceived = true;
            notifyAll();
            // Only an OPEN channel that has not yet sent a close sends one; any other call only
            // ends reading.
            if (state != OPEN || closeSent) {
                return;
            }
            closeSent = true;
            remote = remoteId;
        }
        try {
            connection.sendMessage(new SshMsgChannelClose(remote));
        } catch (IOException e) {
            // A failed send is treated as a lost connection: the channel goes CLOSED and every
            // waiter wakes.
            onConnectionClosed();
        }
    }

    /**
     * Handles a message the server addressed to this channel.
     *
     * @param message ChannelMessage
     * @throws IOException if a reply cannot be sent.
     */
    public void onMessage(ChannelMessage message) throws IOException {
        ChannelMessage reply = null;
        synchronized (this) {
            if (message instanceof SshMsgChannelOpenConfirmation) {
                SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) message;
                remoteId = confirmation.getSender();
                remoteWindow = confirmation.getWindowSize();
                remotePacketSize = confirmation.getMaxPacketSize();
                state = OPEN;
            } else if (message instanceof SshMsgChannelOpenFailure) {
                failure = ((SshMsgChannelOpenFailure) message).getDescription();
                state = CLOSED;
            } else if (message instanceof SshMsgChannelWindowAdjust) {
                remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
            } else if (message instanceof SshMsgChannelData) {
                byte[] data = ((SshMsgChannelData) message).getData();
                incomingWindow.consume(data.length);
                // Data after EOF or close, and empty packets, are not buffered; the window is
                // reconsidered at once since no reader will free that space.
                if (!eofReceived && data.length > 0) {
                    chunks.addLast(data);
                    unread += data.length;
                } else {
                    reply = windowAdjustment();
                }
            } else if (message instanceof SshMsgChannelExtendedData) {
                incomingWindow.consume(((SshMsgChannelExtendedData) message).getData().length);
                reply = windowAdjustment();
            } else if (message instanceof SshMsgChannelEof) {
                eofReceived = true;
            } else if (message instanceof SshMsgChannelClose) {
                eofReceived = true;
                // Answers the server's close with ours unless ours already went; either way the
                // channel ends CLOSED and unregistered.
                if (state == OPEN && !closeSent) {
                    closeSent = true;
                    reply = new SshMsgChannelClose(remoteId);
                }
                state = CLOSED;
                connection.unregister(this);
            } else if (message instanceof SshMsgChannelSuccess) {
                replies.addLast(Boolean.TRUE);
            } else if (message instanceof SshMsgChannelFailure) {
                replies.addLast(Boolean.FALSE);
            } else if (message instanceof SshMsgChannelRequest) {
                if (((SshMsgChannelRequest) message).getWantReply()) {
                    reply = new SshMsgChannelFailure(remoteId);
                }
            }
            // One notifyAll after any message wakes every kind of waiter: open, sendRequest, read
            // and write.
            notifyAll();
        }
        if (reply != null) {
            connection.sendMessage(reply);
        }
    }

    /**
     * Called when the connection closes under the channel.
     */
    public synchronized void onConnectionClosed() {
        state = CLOSED;
        eofReceived = true;
        notifyAll();
    }

    // The window adjust message to send, if the window is to be raised.
    private SshMsgChannelWindowAdjust windowAdjustment() {
        long add = incomingWindow.adjust(unread);
        // Only a positive raise becomes a message, and none is sent once the channel is not OPEN
        // or its close has gone out.
        return add > 0 && state == OPEN && !closeSent ? new SshMsgChannelWindowAdjust(remoteId, add) : null;
    }

    private void waitWhile(int value) throws IOException {
        while (state == value) {
            waitHere();
        }
    }

    private void waitHere() throws IOException {
        try {
            wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    private int read(byte[] buffer, int offset, int length) throws IOException {
        SshMsgChannelWindowAdjust reply;
        int count = 0;
        synchronized (this) {
            // Buffered data is always returned before -1 is.
            while (chunks.isEmpty() && !eofReceived) {
                waitHere();
            }
            if (chunks.isEmpty()) {
                return -1;
            }
            // With chunks of 5 and 3 bytes, chunkOffset 0 and length 6: the first chunk gives 5
            // and is removed, the second gives 1 and leaves chunkOffset 1, so count is 6.
            while (count < length && !chunks.isEmpty()) {
                byte[] chunk = (byte[]) chunks.getFirst();
                int n = Math.min(length - count, chunk.length - chunkOffset);
                System.arraycopy(chunk, chunkOffset, buffer, offset + count, n);
                count += n;
                chunkOffset += n;
                if (chunkOffset == chunk.length) {
                    chunks.removeFirst();
                    chunkOffset = 0;
                }
            }
            unread -= count;
            reply = windowAdjustment();
        }
        if (reply != null) {
            connection.sendMessage(reply);
        }
        return count;
    }

    private void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            SshMsgChannelData message;
            synchronized (this) {
                // An EOF, close or state change also wakes this loop and leads to the exception
                // below.
                while (state == OPEN && !eofSent && !closeSent && remoteWindow == 0) {
                    waitHere();
                }
                if (state != OPEN || eofSent || closeSent) {
                    throw new ConnectionException("channel " + localId + " is closed");
                }
                // With 100000 bytes, remoteWindow 70000 and remotePacketSize 32768, packets of
                // 32768, 32768 and 4464 go out, then the loop waits at window 0 with 30000 left.
                int n = (int) Math.min(Math.min(length, remoteWindow), remotePacketSize);
                byte[] data = new byte[n];
                System.arraycopy(buffer, offset, data, 0, n);
                remoteWindow -= n;
                offset += n;
                length -= n;
                message = new SshMsgChannelData(remoteId, data);
            }
            connection.sendMessage(message);
        }
    }

    private void sendEof() throws IOException {
        int remote;
        synchronized (this) {
            if (state != OPEN || eofSent || closeSent) {
                return;
            }
            // Wakes writers blocked on a zero window so they throw instead of waiting.
            eofSent = true;
            remote = remoteId;
            notifyAll();
        }
        connection.sendMessage(new SshMsgChannelEof(remote));
    }

    private class ChannelInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // The mask gives 0 to 255, so a byte 0xFF is not taken for -1.
            return Channel.this.read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            Preconditions.checkBounds(buffer, offset, length);
            // A zero length returns 0 at once instead of blocking.
            return length == 0 ? 0 : Channel.this.read(buffer, offset, length);
        }

        @Override
        public int available() {
            synchronized (Channel.this) {
                return (int) Math.min(unread, Integer.MAX_VALUE);
            }
        }

        @Override
        public void close() {
            // Closing the input stream closes the whole channel, in both directions.
            Channel.this.close();
        }
    }

    private class ChannelOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            Channel.this.write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            Preconditions.checkBounds(buffer, offset, length);
            Channel.this.write(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            // Closing the output stream only sends EOF; the channel stays readable.
            sendEof();
        }
    }
}
