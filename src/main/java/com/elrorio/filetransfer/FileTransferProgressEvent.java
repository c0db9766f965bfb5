/*
 * Immutable snapshot of a running transfer that accept hands to FileTransferListener.progress. The
 * paths are ordered by direction, so a download runs from the remote path to the local one.
 */
package com.elrorio.filetransfer;

/** Defines the progress event of a transfer. */
public class FileTransferProgressEvent extends FileTransferEvent {
    private final String sourcePath;
    private final String destinationPath;
    private final int direction;
    private final long bytesTransferred;
    /**
     * The FTP converter computes this as bytes transferred times 100 divided by the total,
     * truncated, so 512 of 2048 gives 25. It is -1 when the total is 0 or less.
     */
    private final int percent;

    /**
     * @param direction {@link #FILE_TRANSFER_UPLOAD} or {@link #FILE_TRANSFER_DOWNLOAD}
     * @param percent   the part done, -1 if the size is unknown
     */
    public FileTransferProgressEvent(Object source, String sourcePath, String destinationPath, int direction,
                                     long bytesTransferred, int percent) {
        super(source);
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        // 0 means upload and 1 means download, as defined in FileTransferEvent; the value is not
        // checked here.
        this.direction = direction;
        this.bytesTransferred = bytesTransferred;
        this.percent = percent;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public int getDirection() {
        return direction;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (allowNullListener || listener != null) {
            listener.progress(this);
        }
    }
}
