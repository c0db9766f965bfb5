/*
 * A transfer-complete event that adds nothing to SftpTransferCompleteEvent except routing itself
 * to the listener's upload callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public final class SftpUploadEvent extends SftpTransferCompleteEvent {

    public SftpUploadEvent(Sftp source, String filename, String path, String localFilePath, long bytes,
        long totalBytes) {
        super(source, filename, path, localFilePath, bytes, totalBytes);
    }

    public void acceptListener(SftpListener listener) {
        listener.upload(this);
    }
}
