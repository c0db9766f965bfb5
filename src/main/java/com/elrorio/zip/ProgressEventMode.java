package com.elrorio.zip;

/**
 * Tells whether a progress event reports compression or decompression.
 */
public enum ProgressEventMode
{
    /**
     * name() and valueOf() use these exact capitalised spellings, so renaming a constant changes
     * them.
     */
    Compression,
    Decompression
}
