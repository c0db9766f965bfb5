package com.elrorio.zip;

import java.io.File;

/**
 * An archive format that compresses files and decompresses archives, reporting to
 * {@link ArchiveListener}s.
 */
public interface Archive
{
    void compress(File filePath)
        throws ArchiveException;

    /**
     * The two-argument forms name the output location; both forms report through the registered
     * listeners.
     */
    void compress(File filePath, File destination)
        throws ArchiveException;

    void decompress(File archiveFile)
        throws ArchiveException;

    void decompress(File archiveFile, File destination)
        throws ArchiveException;

    /**
     * Listeners receive the file events and progress events declared in ArchiveListener.
     */
    void addArchiveListener(ArchiveListener listener);

    void removeArchiveListener(ArchiveListener listener);
}
