/*
 * Holds the client's Diffie-Hellman public value e for key-exchange message number 30. The value
 * is read and written as one SSH mpint after the base Message output, and getE returns it
 * unchanged.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;//(byte)0x1e

    private final BigInteger publicValue;

    private static final String prefix = "".intern();

    /**
     * Parses only the mpint body, so the stream must already be past the part that Message.writeTo
     * emits ahead of it.
     */
    public static SshMsgKexDhInit readFrom(InputStream inputStream) throws IOException {
        Preconditions.checkNotNull(inputStream);
        BigInteger publicValue = SshMpint.readBigIntegerFrom(inputStream);
        return new SshMsgKexDhInit(publicValue);
    }

    public SshMsgKexDhInit(BigInteger publicValue) {
        super(TYPE);
        Preconditions.checkNotNull(publicValue);
        this.publicValue = publicValue;
    }

    public BigInteger getE() {
        return publicValue;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshMpint.writeBigIntegerTo(publicValue, outputStream);
    }

    @Override
    public String toString() {
        return prefix + publicValue;
    }
}
