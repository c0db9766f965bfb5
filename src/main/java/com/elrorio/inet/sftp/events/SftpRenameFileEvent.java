/*
 * Carries the old and new names and a path for a rename reported by an Sftp source, then routes
 * itself to the listener's renameFile callback. None of the three strings is checked, so any may
 * be null.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpRenameFileEvent extends SftpEvent {

    private String oldFile;
    private String newFile;
    private String path;

    public SftpRenameFileEvent(Sftp source, String oldFile, String newFile, String path) {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }


    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    public String getPath() {
        return path;
    }

    public void acceptListener(SftpListener listener) {
        listener.renameFile(this);
    }
}
