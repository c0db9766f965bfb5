package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.Preconditions;

/**
 * <p>AuthenticationException that indicates the server rejected the authentication attempt.  If the server
 * offers other authentication methods or partial success, this is indicated in this exception.
 */
public class RequestFailureException extends AuthenticationException {

    private String[] authenticationList;

    private boolean partial;

    /**
     * Creates a RequestFailureException instance from the given SshMsgUserauthFailure.
     *
     * @param message SshMsgUserauthFailure
     */
    public RequestFailureException(SshMsgUserauthFailure message) {
        super();
        Preconditions.checkNotNull(message);
        authenticationList = message.getAuthenticationList();
        partial = message.partialSuccess();
    }

    /**
     * Returns the list of authentication methods that may continue.
     *
     * @return String [] value.
     */
    public String[] getAuthenticationList() {
        return authenticationList;
    }

    /**
     * Indicates if more than one authentication command is outstanding and that this authentication is a successful
     * partial success.  If set, another authentication must follow.
     *
     * @return boolean value.
     */
    public boolean partialSuccess() {
        return partial;
    }
}
