/*
 * Password authentication. It sends one request whose method-specific data is a false flag
 * followed by the user's password as an SSH string, then checks the single reply. onStart also
 * registers the password-change request type, so the session can decode that reply. The
 * assertSuccess override turns a password-change reply into a PasswordExpiredException carrying
 * the server's prompt, and hands every other reply to the base check.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordRequest extends AbstractAuthenticationRequest {

    public static final String NAME;
    private static final String passwordCharset;

    // Decodes the obfuscated string constants.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        passwordCharset = new String(chars).intern();
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        NAME = new String(chars2).intern();
    }

    public PasswordRequest() {
    }

    public PasswordRequest(PasswordRequest other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.session.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        this.session.sendMessage(buildPasswordRequest());
        assertSuccess(receiveResponse());
    }

    @Override
    protected void assertSuccess(Message message) throws AuthenticationException {
        // With verbose off, only a password-change request skips the base check. Success, failure
        // and unknown messages are handled exactly as in the base class.
        if (!verbose && !(message instanceof SshMsgUserauthPasswdChangeReq)) {
            super.assertSuccess(message);
            return;
        }
        // Example: a change request whose prompt is "P" throws PasswordExpiredException, and its
        // getPromt returns "P".
        String promt = ((SshMsgUserauthPasswdChangeReq) message).getPromt();
        throw new PasswordExpiredException(promt);
    }

    private Message buildPasswordRequest() throws IOException {
        ByteArrayOutputStream methodSpecific = new ByteArrayOutputStream();
        // The false flag comes first, ahead of the password string, in the method-specific
        // payload.
        SshBoolean.FALSE.writeTo(methodSpecific);
        // String.getBytes throws UnsupportedEncodingException, an IOException, if passwordCharset
        // names no charset the runtime supports. A null password from the user fails here as well,
        // before anything is sent.
        SshString.writeValue(this.user.getPassword().getBytes(passwordCharset), methodSpecific);
        return new SshMsgUserauthRequest(this.user.getName(), this.serviceName, NAME, methodSpecific.toByteArray());
    }
}
