/*
 * Holds the server's key-exchange reply, message number 31, which carries the host key blob, the
 * Diffie-Hellman value f and the signature. readFrom and writeTo use the same field order after
 * the base Message output: string, then mpint, then string. The getters hand the stored values
 * straight back.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    public static int toggleCount = 0;

    public static final int TYPE = 31;//(byte) 0x1f

    private final byte[] serverHostKey;
    private final BigInteger serverPublicValue;
    private final byte[] signature;

    /**
     * Like SshMsgKexDhInit.readFrom, this parses only the body that follows the Message part, so
     * the stream must already be past that part.
     */
    public static SshMsgKexDhReply readFrom(InputStream inputStream) throws IOException {
        Preconditions.checkNotNull(inputStream);
        byte[] serverHostKey = SshString.readValue(inputStream);
        BigInteger serverPublicValue = SshMpint.readBigIntegerFrom(inputStream);
        byte[] signature = SshString.readValue(inputStream);
        return new SshMsgKexDhReply(serverHostKey, serverPublicValue, signature);
    }

    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger serverPublicValue, byte[] signature) {
        super(TYPE);
        Preconditions.checkNotNull(serverHostKey);
        Preconditions.checkNotNull(serverPublicValue);
        Preconditions.checkNotNull(signature);
        // The arrays are kept by reference and the getters return them directly, so a caller who
        // changes one sees the change in this message.
        this.serverHostKey = serverHostKey;
        this.serverPublicValue = serverPublicValue;
        this.signature = signature;
    }


    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return serverPublicValue;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshString.writeValue(serverHostKey, outputStream);
        SshMpint.writeBigIntegerTo(serverPublicValue, outputStream);
        SshString.writeValue(signature, outputStream);
    }

    private static final String[] texts =  {
            "",
            "",
    };

    @Override
    public String toString() {
        // Only f is printed, so host key and signature bytes never appear in the text.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(texts[0]);
        stringBuffer.append(texts[1]).append(serverPublicValue);
        return stringBuffer.toString();
    }
}
