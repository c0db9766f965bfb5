/*
 * Pairs a file name with a path from an Sftp source and dispatches itself to the listener's
 * deleteFile callback. Neither string is checked, so either may be null.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpDeleteFileEvent extends SftpEvent {

    private String file;
    private String path;

    public SftpDeleteFileEvent(Sftp source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }


    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    public void acceptListener(SftpListener listener) {
        listener.deleteFile(this);
    }
}
