package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>RFC4252 Message implementation that is used to indicate a failed authentication attempt.
 */
public final class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    private final String[] authenticationList;

    private final boolean partialSuccess;

    /**
     * Creates a SshMsgUserauthFailure instance from the given InputStream.
     *
     * @param is   InputStream
     * @return SshMsgUserauthFailure instance.
     * @throws IOException              if data input/output errors occur during the operation.
     */
    public static SshMsgUserauthFailure readFrom(InputStream is) throws IOException {
        Preconditions.checkNotNull(is);
        String[] authenticationList = SshNameList.readNamesFrom(is);
        boolean partialSuccess = SshBoolean.readBooleanFrom(is);
        return new SshMsgUserauthFailure(authenticationList, partialSuccess);
    }

    /**
     * Creates a SshMsgUserauthFailure with the given authentication list and partial success indication.
     *
     * @param authenticationList names of the authentication methods that may continue, as specified in rfc4252.
     * @param partialSuccess Indicates if more than one authentication command is outstanding and that this
     *                       authentication is a successful partial success.  If <code>true</code>, another
     *                       authentication must follow.
     */
    public SshMsgUserauthFailure(String[] authenticationList, boolean partialSuccess) {
        super(TYPE);
        Preconditions.checkNotNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partialSuccess = partialSuccess;
    }

    /**
     * Returns the names of the authentication methods that may continue.
     *
     * @return String [] names specified in rfc4252.
     */
    public String[] getAuthenticationList() {
        return authenticationList;
    }

    /**
     * Indicates if more than one authentication command is outstanding and that this authentication is a successful
     * partial success.  If <code>true</code>, another authentication must follow.
     *
     * @return boolean value.
     */
    public boolean partialSuccess() {
        return partialSuccess;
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
        SshNameList.writeNamesTo(authenticationList, os);
        SshBoolean.writeBooleanTo(partialSuccess, os);
    }

    /**
     * Returns a String description of this message instance.
     *
     * @return String value.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(strings[2]).append(new SshNameList(authenticationList));
        buffer.append(strings[0]).append(partialSuccess);
        return buffer.toString();
    }

    /* Decoded message strings */
    private static final String[] strings;

    private static final char[] KEY = new char[] {11, 26, 93, 35, 9};

    static {
        String[] decoded = new String[3];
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
        strings = decoded;
    }
}
