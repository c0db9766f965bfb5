/*
 * Shared state of the upload and download completion events: a non-null filename plus a size and
 * time, stored as given with no range checks. Accept stays abstract, so each concrete subclass
 * picks its own callback.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

public abstract class ScpTransferCompletedEvent extends ScpEvent {

    private String filename;
    private long size;
    private long time;

    protected ScpTransferCompletedEvent(Scp source, String filename, long size, long time) {
        super(source);
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return this.filename;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

}
