package com.elrorio.zip;

import java.io.File;
import java.util.EventObject;

/**
 * Reports that a file has been compressed.
 */
public class ArchiveCompressedEvent
    extends EventObject
{
    private final File file;

    /**
     * EventObject rejects a null source with IllegalArgumentException; file is stored without a
     * null check.
     */
    public ArchiveCompressedEvent(Object source, File file)
    {
        super(source);
        this.file = file;
    }

    /**
     * @return the file that has been compressed
     */
    public File getFile()
    {
        return file;
    }
}
