/*
 * Records a directory name and a path from an Sftp source and dispatches itself to the listener's
 * createDir callback. Neither string is checked, so either may be null.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpCreateDirEvent extends SftpEvent {

    private String directory;
    private String path;

    public SftpCreateDirEvent(Sftp source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }


    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    public void acceptListener(SftpListener listener) {
        listener.createDir(this);
    }
}
