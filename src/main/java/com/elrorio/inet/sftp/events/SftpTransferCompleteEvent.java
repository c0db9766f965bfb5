/*
 * Base event for a finished SFTP transfer, carrying the file name, path, local file path and two
 * byte counts. Only the file name is checked non-null; path and local file path are stored as
 * given and may be null, so readers of those getters must allow for it.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

public abstract class SftpTransferCompleteEvent extends SftpEvent {

    private final String filename;
    private final String path;
    private final String localFilePath;
    /**
     * Neither count is checked against the other; for example 512 bytes of a 1024 total is stored
     * as given.
     */
    private final long bytes;
    private final long totalBytes;

    protected SftpTransferCompleteEvent(Sftp source, String filename, String path, String localFilePath, long bytes,
        long totalBytes) {
        super(source);
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        this.path = path;
        this.localFilePath = localFilePath;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

}
