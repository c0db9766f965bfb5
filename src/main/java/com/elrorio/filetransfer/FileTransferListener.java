package com.elrorio.filetransfer;

import java.util.EventListener;

/** Receives the events of a {@link FileTransfer}. */
public interface FileTransferListener extends EventListener {

    void upload(FileTransferUploadEvent event);

    /**
     * The event's percent is -1 when the total size is unknown.
     */
    void progress(FileTransferProgressEvent event);

    /**
     * Called when a transfer has ended, with its rate.
     *
     * @param event FileTransferRateEvent
     */
    void transferRate(FileTransferRateEvent event);

    void responseReceived(FileTransferResponseEvent event);

    /**
     * Called with each completed SSL handshake of an FTPS connection.
     */
    void sslHandshakeCompleted(FileTransferSslHandshakeEvent event);
}
