/*
 * Base for the SFTP events: it fixes a non-null Sftp source at construction, and each subclass
 * picks its listener callback in acceptListener.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

public abstract class SftpEvent {

    public static int eventCount;
    private final Sftp source;

    protected SftpEvent(Sftp source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    public Sftp getSource() {
        return source;
    }

    public abstract void acceptListener(SftpListener listener);

}
