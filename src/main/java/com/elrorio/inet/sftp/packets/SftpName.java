package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of an SSH_FXP_NAME packet: file name, long name (as <code>ls -l</code> shows it) and attributes.
 * The names are kept as bytes and decoded in the charset the caller names.
 */
public class SftpName {

    private final byte[] fileName;
    private final byte[] longName;
    private final SftpFileAttributes attrs;

    /**
     * All three values are required; the names are kept as raw bytes.
     */
    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Preconditions.checkNotNull(fileName);
        Preconditions.checkNotNull(longName);
        Preconditions.checkNotNull(attrs);
        this.fileName = fileName;
        this.longName = longName;
        this.attrs = attrs;
    }

    public static SftpName readFrom(InputStream in, String encoding) throws IOException {
        // Wire order is file name, long name, then attributes; writeTo must match it.
        byte[] fileName = SshString.readValue(in);
        byte[] longName = SshString.readValue(in);
        return new SftpName(fileName, longName, SftpFileAttributes.readFrom(in, encoding));
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshString.writeValue(fileName, out);
        SshString.writeValue(longName, out);
        attrs.writeTo(out, encoding);
    }

    /**
     * @throws IllegalArgumentException if {@code charsetName} is not supported
     */
    public String getFileName(String charsetName) {
        // The name is decoded on every call, so the same entry can be read in different charsets.
        return ByteDecoder.decode(fileName, charsetName);
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }
}
