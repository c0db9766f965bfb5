package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired while a <code>Nntp</code> client reads a list: the number of entries read so far.
 */
public class NntpProgressEvent extends EventObject {

    private int count;

    public NntpProgressEvent(Object source, int count) {
        super(source);
        // A running total of entries read so far; the source must not be null.
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
