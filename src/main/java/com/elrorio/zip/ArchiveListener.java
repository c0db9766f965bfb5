package com.elrorio.zip;

import java.util.EventListener;

/**
 * Receives the events of an {@link Archive}.
 */
public interface ArchiveListener
    extends EventListener
{
    /** A file has been added to an archive. */
    void compressed(ArchiveCompressedEvent evt);

    /** A file has been extracted from an archive. */
    void decompressed(ArchiveDecompressedEvent evt);

    /** Bytes have been compressed. */
    void compressionProgress(CompressionEvent evt);

    /** Bytes have been decompressed. */
    void decompressionProgress(DecompressionEvent evt);
}
