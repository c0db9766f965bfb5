/*
 * Carries a directory string from an Sftp source and, when dispatched, passes itself to the
 * listener's changeDir callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpChangeDirEvent extends SftpEvent {

    /**
     * Stored without a null check.
     */
    private String directory;

    public SftpChangeDirEvent(Sftp source, String directory) {
        super(source);
        this.directory = directory;
    }


    public String getDirectory() {
        return directory;
    }

    public void acceptListener(SftpListener listener) {
        listener.changeDir(this);
    }
}
