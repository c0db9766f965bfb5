package com.elrorio.filetransfer;

/** Defines the event at the end of a transfer, with its rate. */
public class FileTransferRateEvent extends FileTransferEvent {
    private final String sourcePath;
    private final String destinationPath;
    private final int direction;
    private final long bytesTransferred;
    /**
     * In milliseconds. A rate is bytesTransferred divided by duration, e.g. 2,000,000 bytes over
     * 4000 ms is 500 bytes per ms. A division by duration must allow for 0.
     */
    private final long duration;

    /**
     * @param direction {@link #FILE_TRANSFER_UPLOAD} or {@link #FILE_TRANSFER_DOWNLOAD}
     * @param duration  the time the transfer took, in milliseconds
     */
    public FileTransferRateEvent(Object source, String sourcePath, String destinationPath, int direction,
                                 long bytesTransferred, long duration) {
        super(source);
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        this.direction = direction;
        this.bytesTransferred = bytesTransferred;
        this.duration = duration;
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

    public long getDuration() {
        return duration;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Every listener has transferRate, so no type check is needed here.
        if (allowNullListener || listener != null) {
            listener.transferRate(this);
        }
    }
}
