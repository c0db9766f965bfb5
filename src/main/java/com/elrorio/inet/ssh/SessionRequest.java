package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.channels.Channel;

/**
 * <p>A ChannelRequest that opens a session channel with the given window and packet sizes.
 */
public abstract class SessionRequest implements ChannelRequest {

    /** Default window size. */
    public static final long DEFAULT_WINDOW_SIZE = 65535;

    /** Default packet size. */
    public static final int DEFAULT_PACKET_SIZE = 32768;

    /**
     * A long, so values up to the uint32 maximum fit beyond the int range.
     */
    protected long windowSize;

    protected int packetSize;

    protected Channel channel;

    /**
     * Creates a SessionRequest with the given window and packet sizes.
     *
     * @param windowSize window size for this session.
     * @param packetSize packet size for this session.
     */
    protected SessionRequest(long windowSize, int packetSize) {
        // Neither value is checked; both are stored as given.
        this.windowSize = windowSize;
        this.packetSize = packetSize;
    }

    /**
     * Creates a SessionRequest with the default window and packet sizes.
     */
    protected SessionRequest() {
        // A 65535-byte window holds one full 32768-byte packet but not two, since two need 65536.
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    /**
     * Returns the window size for this request.
     *
     * @return long value.
     */
    public long getWindowSize() {
        return windowSize;
    }

    /**
     * Returns the packet size for this request.
     *
     * @return int value.
     */
    public int getPacketSize() {
        return packetSize;
    }

    /**
     * Returns the session channel opened by the last execution, or null.
     *
     * @return Channel value.
     */
    public Channel getChannel() {
        return channel;
    }
}
