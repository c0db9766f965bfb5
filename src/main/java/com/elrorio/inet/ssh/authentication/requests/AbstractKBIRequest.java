/*
 * Base for a multi-round authentication method. execute sends an opening request that names the
 * method NAME and carries two empty SSH strings as method-specific data. Each info request the
 * server returns is answered with the message built by the subclass's processServerRequest. The
 * loop ends on the first reply that is not an info request, which goes through assertSuccess, or
 * when the task state stops being active. onStart extends the base registration with the info
 * request type, so the session can decode those rounds.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

    public static final String NAME;
    protected static final String CHARSET_NAME;
    private static final String unexpectedMessagePrefix;

    // Decodes the obfuscated string constants.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        unexpectedMessagePrefix = new String(chars).intern();
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        NAME = new String(chars2).intern();
        char[] chars3 = "".toCharArray();
        for (int index = 0; index < chars3.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars3[index] = (char) (chars3[index] ^ key);
        }
        CHARSET_NAME = new String(chars3).intern();
    }

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest other) {
        super(other);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.session.registerMessage(SshMsgUserauthInfoRequest.TYPE, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute() throws Exception {
        // The opening request must go out before anything is received; the server answers it with
        // either an info request or a final result.
        this.session.sendMessage(getInitialRequestMessage());
        while (true) {
            Message response = receiveResponse();
            // Any number of rounds may occur, one reply sent per info request received;
            // receiveResponse has already swallowed any banners that arrive between rounds.
            if (response instanceof SshMsgUserauthInfoRequest) {
                this.session.sendMessage(processServerRequest((SshMsgUserauthInfoRequest) response));
                if (!verbose) {
                    // Checks the task state after each reply is sent, so an inactive task returns
                    // without waiting for the server's final result.
                    if (!state.isActive()) {
                        return;
                    }
                    continue;
                }
            }
            // The first non-info reply ends the exchange: success returns, and failure or an
            // unknown message throws.
            assertSuccess(response);
            return;
        }
    }

    /**
     * Must return the message to send back for one info request; it is called once per round, with
     * that round's request.
     */
    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest sshMsgUserauthInfoRequest) throws IOException;

    protected Message getInitialRequestMessage() throws IOException {
        // The method-specific payload is two length-prefixed SSH strings, both written with zero
        // bytes.
        ByteArrayOutputStream methodSpecific = new ByteArrayOutputStream();
        SshString.writeValue(new byte[0], methodSpecific);
        SshString.writeValue(new byte[0], methodSpecific);
        return new SshMsgUserauthRequest(this.user.getName(), this.serviceName, NAME, methodSpecific.toByteArray());
    }

    /**
     * Passes only info requests; anything else raises an AuthenticationException whose text is the
     * stored prefix followed by the message.
     */
    protected void assertIsInfoRequest(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthInfoRequest) {
            return;
        }
        throw new AuthenticationException(unexpectedMessagePrefix + message);
    }
}
