/*
 * Holds the file name, remote path, local path and direction of a failed transfer, and delivers
 * itself only to listeners that implement FileTransferErrorListener.
 */
package com.elrorio.filetransfer;

/** Defines the event of a failed transfer. */
public class FileTransferErrorEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    /**
     * Meant to be FILE_TRANSFER_UPLOAD (0) or FILE_TRANSFER_DOWNLOAD (1); the constructor does not
     * check the value.
     */
    private final int direction;

    /**
     * @param direction {@link #FILE_TRANSFER_UPLOAD} or {@link #FILE_TRANSFER_DOWNLOAD}
     */
    public FileTransferErrorEvent(Object source, String filename, String path, String localPath, int direction) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.direction = direction;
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

    public int getDirection() {
        return direction;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // The base listener interface has no error method, so other listeners get nothing, and so
        // does a null listener, because instanceof is false for null.
        if (listener instanceof FileTransferErrorListener) {
            ((FileTransferErrorListener) listener).error(this);
        }
    }
}
