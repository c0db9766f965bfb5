/*
 * Refuses a channel open with a reason code and a UTF-8 description, followed on the wire by a
 * language tag string. readFrom reads that tag and drops it, and writeTo always writes it empty. A
 * message that is decoded and then encoded again therefore loses any tag the peer sent.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Refuses to open a channel, with a reason code and a description.
 */
public class SshMsgChannelOpenFailure extends ChannelMessage {

    public static final int TYPE = 92;

    /** Reason code: administratively prohibited. */
    public static final int ADMINISTRATIVELY_PROHIBITED = 1;

    /** Reason code: unknown channel type. */
    public static final int UNKNOWN_CHANNEL_TYPE = 3;

    /**
     * Only codes 1 and 3 have constants here; any other int is stored as given.
     */
    private final int reasonCode;
    private final String description;

    public static SshMsgChannelOpenFailure readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        int reasonCode = SshUint32.readIntFrom(is);
        String description = new String(SshString.readValue(is), StandardCharsets.UTF_8);
        // Reads the language tag and discards it; without this read, its bytes would be left for
        // whatever reads the stream next.
        SshString.readValue(is);
        return new SshMsgChannelOpenFailure(recipient, reasonCode, description);
    }

    public SshMsgChannelOpenFailure(int recipient, int reasonCode, String description) {
        super(TYPE, recipient);
        Preconditions.checkNotNull(description);
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshUint32.writeIntTo(reasonCode, os);
        SshString.writeValue(description.getBytes(StandardCharsets.UTF_8), os);
        // An empty array gives a zero-length string, so the tag is present but blank.
        SshString.writeValue(new byte[0], os);
    }
}
