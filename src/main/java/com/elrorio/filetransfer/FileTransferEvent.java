package com.elrorio.filetransfer;

import java.util.EventObject;

/** Base class of the events fired to {@link FileTransferListener}s. */
public abstract class FileTransferEvent extends EventObject {
    /** direction of a transfer: upload */
    public static final int FILE_TRANSFER_UPLOAD = 0;
    /** direction of a transfer: download */
    public static final int FILE_TRANSFER_DOWNLOAD = 1;

    /** shared state flag */
    public static boolean controlFlag;

    /** shared state flag */
    protected static boolean allowNullListener;

    /**
     * EventObject throws IllegalArgumentException for a null source, so every event needs one,
     * e.g. the transfer that fires it.
     */
    public FileTransferEvent(Object source) {
        super(source);
    }

    /**
     * Calls the method of the listener that handles this event.
     *
     * @param listener FileTransferListener
     */
    public abstract void accept(FileTransferListener listener);
}
