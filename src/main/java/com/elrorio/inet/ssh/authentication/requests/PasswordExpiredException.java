/*
 * Signals that the server asked for a password change, keeping the prompt text it sent.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Preconditions;

public class PasswordExpiredException extends AuthenticationException {

    private final String prompt;

    /**
     * A null prompt is rejected by Preconditions.checkNotNull.
     */
    public PasswordExpiredException(String prompt) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
    }

    public String getPromt() {
        return this.prompt;
    }
}
