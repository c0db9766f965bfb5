/*
 * Wraps an enumeration of files from an Sftp source, rejecting null, and hands itself to the
 * listener's dirListing callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

import java.util.Enumeration;

public class SftpListingEvent extends SftpEvent {

    private final Enumeration files;

    public SftpListingEvent(Sftp source, Enumeration files) {
        super(source);
        Preconditions.checkNotNull(files);
        this.files = files;
    }

    /**
     * Returns the same enumeration object each time, so once one caller walks it, later callers
     * get no elements.
     */
    public Enumeration getFiles() {
        return files;
    }

    public void acceptListener(SftpListener listener) {
        listener.dirListing(this);
    }
}
