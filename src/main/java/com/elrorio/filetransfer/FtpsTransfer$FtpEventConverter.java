/*
 * Listens on the FTP connection and rebuilds each upload or progress callback as the matching file
 * transfer event. Each event has the transfer as its source and goes to the transfer's raiseEvent;
 * rename callbacks are dropped.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;

/**
 * Passes the events of an {@link com.elrorio.inet.ftps.Ftps} connection on
 * to the listeners of its {@link FtpsTransfer} as file transfer events.
 */
class FtpsTransfer$FtpEventConverter implements FtpListener {
    private final FtpsTransfer transfer;

    FtpsTransfer$FtpEventConverter(FtpsTransfer transfer) {
        this.transfer = transfer;
    }

    public void upload(FtpUploadEvent event) {
        transfer.raiseEvent(new FileTransferUploadEvent(transfer, event.getFilename(), event.getPath(),
                event.getLocalPath(), event.getSize(), event.getTime()));
    }

    public void progress(FtpProgressEvent event) {
        int percent = -1;

        // The percentage is computed in double and truncated, so 1023 of 2048 gives 49. A total of
        // 0 or less leaves -1, which avoids a division by zero.
        if (event.getTotal() > 0) {
            percent = (int) (((double) event.getBytesTransferred() / (double) event.getTotal()) * 100.0D);
        }

        boolean download = event.getDirection() == FileTransferEvent.FILE_TRANSFER_DOWNLOAD;
        String remotePath = event.getFilename();
        String localPath = event.getLocalPath();
        // For a download the source is the remote name and the destination the local path; an
        // upload is the other way round.
        transfer.raiseEvent(new FileTransferProgressEvent(transfer, download ? remotePath : localPath,
                download ? localPath : remotePath, event.getDirection(), event.getBytesTransferred(), percent));
    }

    public void renameFile(FtpRenameFileEvent event) {
        // file transfer listeners have no rename event
    }
}
