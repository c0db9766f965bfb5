package com.elrorio.filetransfer;

/** A {@link FileTransferListener} that is also told of failed transfers. */
public interface FileTransferErrorListener extends FileTransferListener {

    /**
     * Called from FileTransferErrorEvent.accept when a transfer has failed.
     */
    void error(FileTransferErrorEvent event);
}
