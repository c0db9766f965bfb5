/*
 * Wraps a single input stream and passes each read to the static readers of SshString and
 * SshUint32. Reads therefore consume the stream in exactly the order they are called, and this
 * class keeps no buffer or position of its own.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH data types from an input stream; strings are decoded with the charset given at construction.
 */
public class SshReader {

    private final InputStream in;
    private final String charsetName;

    public SshReader(InputStream in, String charsetName) {
        Preconditions.checkNotNull(in);
        Preconditions.checkNotNull(charsetName);
        this.in = in;
        this.charsetName = charsetName;
    }

    public String readString() throws IOException {
        return SshString.readValue(in, charsetName);
    }

    /**
     * Unlike readString, this skips the stored charset and returns the string field's raw bytes.
     */
    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }
}
