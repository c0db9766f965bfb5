/*
 * Immutable snapshot of a transfer in progress, holding the file name, bytes moved so far, total
 * size and direction, and dispatched to the listener's progress callback.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

public final class ScpTransferProgressEvent extends ScpEvent {

    /**
     * Direction codes for mode; the constructor passes mode to a range check bounded by these two
     * values.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final long transferredBytes;
    private final long size;
    private final int mode;

    private static final String rangeMessage = "".intern();

    public ScpTransferProgressEvent(Scp source, String filename, long transferredBytes, long size, int mode) {
        super(source);
        Preconditions.checkNotNull(filename);
        Preconditions.checkRange(mode, UPLOAD, DOWNLOAD, rangeMessage);
        this.filename = filename;
        // Neither byte count is checked, so nothing forces transferredBytes to stay within size.
        this.transferredBytes = transferredBytes;
        this.size = size;
        this.mode = mode;
    }

    public String getFilename() {
        return filename;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.progress(this);
    }

}
