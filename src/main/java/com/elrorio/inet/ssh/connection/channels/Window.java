package com.elrorio.inet.ssh.connection.channels;

/**
 * The incoming window of a channel: how many bytes the peer may still send.  When it falls below the minimum size,
 * it is raised again so that the granted bytes and the bytes not yet read add up to the maximum size.
 */
public class Window {

    private long size;
    private long minWindowSize;
    private long maxWindowSize;

    /**
     * The maximum starts at the initial size and the refill threshold at half of it, e.g. 1000
     * gives 500.
     */
    public Window(long initialSize) {
        size = initialSize;
        maxWindowSize = initialSize;
        minWindowSize = initialSize / 2;
    }

    public synchronized long getSize() {
        return size;
    }

    public synchronized void setMinWindowSize(long minWindowSize) {
        this.minWindowSize = minWindowSize;
    }

    public synchronized void setMaxWindowSize(long maxWindowSize) {
        this.maxWindowSize = maxWindowSize;
    }

    /**
     * Takes the received bytes off the window.
     *
     * @param count number of bytes received.
     */
    public synchronized void consume(long count) {
        size -= count;
    }

    /**
     * Raises the window if it is below the minimum size.
     *
     * @param unread bytes received but not read yet.
     * @return the number of bytes added to the window (0 if none), to be sent to the peer.
     */
    public synchronized long adjust(long unread) {
        if (size >= minWindowSize) {
            return 0;
        }
        // Refills up to the maximum minus unread bytes, capped so the window stays a uint32. E.g.
        // max 1000, size 400, unread 100: add 500, size becomes 900.
        long add = Math.min(maxWindowSize - unread - size, 0xFFFFFFFFL - size);
        // Nothing is granted when unread data already fills the maximum.
        if (add <= 0) {
            return 0;
        }
        size += add;
        return add;
    }
}
