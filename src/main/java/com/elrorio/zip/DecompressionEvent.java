package com.elrorio.zip;

import java.util.EventObject;

/**
 * Reports the progress of a decompression: the bytes written by the last step.
 */
public class DecompressionEvent
    extends EventObject
{
    private final long bytes;
    private final ProgressEventMode mode;

    /**
     * Carries no total, unlike CompressionEvent: bytes covers only the last step, so any running
     * count is the listener's sum.
     */
    public DecompressionEvent(Object source, long bytes, ProgressEventMode mode)
    {
        super(source);
        this.bytes = bytes;
        this.mode = mode;
    }

    public long getBytes()
    {
        return bytes;
    }

    public ProgressEventMode getMode()
    {
        return mode;
    }
}
