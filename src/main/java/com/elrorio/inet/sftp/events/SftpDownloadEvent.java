/*
 * A transfer-complete event whose fields are all held by SftpTransferCompleteEvent; the only thing
 * it adds is routing to the listener's download callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpDownloadEvent extends SftpTransferCompleteEvent {

    public SftpDownloadEvent(Sftp source, String filename, String path, String localFilePath, long bytes,
        long totalBytes) {
        super(source, filename, path, localFilePath, bytes, totalBytes);
    }

    public void acceptListener(SftpListener listener) {
        listener.download(this);
    }
}
