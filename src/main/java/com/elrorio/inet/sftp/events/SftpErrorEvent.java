/*
 * Holds a file name, a path, a local path and an integer mode from an Sftp source. None of these
 * is validated.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpErrorEvent extends SftpEvent {

    private final String filename;
    private final String path;
    private final String localPath;
    /**
     * Stored as given. Unlike SftpProgressEvent, this class does not limit mode to UPLOAD or
     * DOWNLOAD.
     */
    private final int mode;

    public SftpErrorEvent(Sftp source, String filename, String path, String localPath, int mode) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.mode = mode;
    }



    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }


    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    public void acceptListener(SftpListener listener) {
    }
}
