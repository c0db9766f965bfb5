package com.elrorio.zip;

import java.util.EventObject;

/**
 * Reports the progress of a compression: the bytes processed so far of the total.
 */
public class CompressionEvent
    extends EventObject
{
    private final double processed;
    private final double total;
    private final ProgressEventMode mode;

    /**
     * Both counts are doubles, so the fraction is processed / total, e.g. 512 of 2048 gives 0.25;
     * a zero total gives NaN or infinity.
     */
    public CompressionEvent(Object source, double processed, double total, ProgressEventMode mode)
    {
        super(source);
        this.processed = processed;
        this.total = total;
        this.mode = mode;
    }

    public double getProcessed()
    {
        return processed;
    }

    public double getTotal()
    {
        return total;
    }

    public ProgressEventMode getMode()
    {
        return mode;
    }
}
