/*
 * Wraps a single output stream and passes each value to the static writers of SshByte, SshString
 * and SshUint32. Fields appear on the stream in call order. This class adds no buffering and never
 * flushes, so sending the bytes is left to whoever owns the stream.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH data types to an output stream; strings are encoded with the charset given at construction.
 */
public class SshWriter {

    private final OutputStream out;
    private final String charsetName;

    public SshWriter(OutputStream out, String charsetName) {
        Preconditions.checkNotNull(out);
        Preconditions.checkNotNull(charsetName);
        this.out = out;
        this.charsetName = charsetName;
    }

    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, charsetName, out);
    }

    /**
     * Writes the given bytes as an SSH string without applying the stored charset.
     */
    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Writes the bytes with no length prefix, unlike writeString, so a reader must learn their
     * size some other way.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
