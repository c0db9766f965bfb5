package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>RFC4252 Message implementation that is used to send a banner to the user.
 */
public final class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;

    private final String message;

    private final String languageTag;

    public static SshMsgUserauthBanner readFrom(InputStream is) throws IOException {
        Preconditions.checkNotNull(is);
        String message = new String(SshString.readValue(is), strings[3]);
        String languageTag = new String(SshString.readValue(is), strings[4]);
        return new SshMsgUserauthBanner(message, languageTag);
    }

    /**
     * Creates a SshMsgUserauthBanner with the specified message and RFC3066-specified language tag.
     *
     * @param message String
     * @param languageTag String
     */
    public SshMsgUserauthBanner(String message, String languageTag) {
        super(TYPE);
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    /**
     * Returns the banner message.
     *
     * @return String value.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the RFC3066-specified language tag.
     *
     * @return String value.
     */
    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Writes this Message on the receiving OutputStream.
     *
     * @param os   OutputStream.
     * @throws IOException   if data input/output errors occur during the operation.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(message.getBytes(strings[3]), os);
        SshString.writeValue(languageTag.getBytes(strings[4]), os);
    }

    /**
     * Returns a String description of this message instance.
     *
     * @return String value.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[2]).append(message);
        buffer.append(strings[1]).append(languageTag).append("");
        return buffer.toString();
    }

    /* Decoded message strings */
    private static final String[] strings;

    private static final char[] KEY = new char[] {78, 59, 33, 88, 56};

    static {
        String[] decoded = new String[5];
        char[] chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        decoded[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        decoded[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        decoded[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        decoded[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        decoded[4] = new String(chars).intern();
        strings = decoded;
    }
}
