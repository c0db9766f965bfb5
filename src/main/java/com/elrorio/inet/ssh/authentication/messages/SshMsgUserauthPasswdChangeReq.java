package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>RFC4252 Message implementation that is used to request a new password when the old one expired.
 */
public final class SshMsgUserauthPasswdChangeReq extends Message {

    /**
     * Same message number as SshMsgUserauthInfoRequest; the authentication method in progress
     * tells the two apart.
     */
    public static final int TYPE = 60;

    private final String prompt;

    private final String languageTag;

    /**
     * Creates a SshMsgUserauthPasswdChangeReq instance from the given InputStream.
     *
     * @param is   InputStream
     * @return SshMsgUserauthPasswdChangeReq instance.
     * @throws IOException              if data input/output errors occur during the operation.
     */
    public static SshMsgUserauthPasswdChangeReq readFrom(InputStream is) throws IOException {
        Preconditions.checkNotNull(is);
        // The prompt comes before the language tag, in the order writeTo uses; both are UTF-8.
        String prompt = new String(SshString.readValue(is), StandardCharsets.UTF_8);
        String languageTag = new String(SshString.readValue(is), StandardCharsets.UTF_8);
        return new SshMsgUserauthPasswdChangeReq(prompt, languageTag);
    }

    public SshMsgUserauthPasswdChangeReq(String prompt, String languageTag) {
        super(TYPE);
        Preconditions.checkNotNull(prompt);
        Preconditions.checkNotNull(languageTag);
        this.prompt = prompt;
        this.languageTag = languageTag;
    }

    /**
     * Returns the prompt the server sent.
     *
     * @return String value.
     */
    public String getPromt() {
        return prompt;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(prompt.getBytes(StandardCharsets.UTF_8), os);
        SshString.writeValue(languageTag.getBytes(StandardCharsets.UTF_8), os);
    }
}
