/*
 * Sends a single authentication request named NAME with an empty method-specific payload and
 * checks the server's one reply. No credentials are sent, so the reply only shows whether the
 * server accepts the user for the service without further authentication. The base class's failure
 * handling reports a rejection.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;

public class NoneRequest extends AbstractAuthenticationRequest {

    public static final String NAME;

    // Decodes the obfuscated method name.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        NAME = new String(chars).intern();
    }

    public NoneRequest() {
    }

    public NoneRequest(NoneRequest other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new NoneRequest(this);
    }

    @Override
    protected void execute() throws Exception {
        this.session.sendMessage(buildRequest());
        // Any banners are absorbed first, and then the first real reply decides the outcome.
        assertSuccess(receiveResponse());
    }

    private Message buildRequest() {
        // The byte array is empty, so the method-specific part of the message carries no data.
        return new SshMsgUserauthRequest(this.user.getName(), this.serviceName, NAME, new byte[0]);
    }
}
