/*
 * Base task for one SSH user-authentication exchange over a TransportClient. The caller sets the
 * user, the service name and the session before the task starts, because onStart dereferences the
 * session and subclasses read the user and service name when building their request. onStart
 * clears the result fields and registers the failure, success and banner message types so the
 * session can decode replies. A subclass's execute usually sends a request, reads the reply with
 * receiveResponse (which absorbs banners), and checks it with assertSuccess. onError records any
 * throwable, and onDone derives successful from whether one was recorded.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Preconditions;
import com.elrorio.util.task.Task;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest extends Task implements AuthenticationRequest {

    protected User user;
    protected String serviceName;
    protected TransportClient session;
    /**
     * Set only in onDone, so it stays false while the task is running.
     */
    protected boolean successful;
    /**
     * Concatenation of every banner text received since onStart reset it to an empty string.
     */
    protected String banner;
    /**
     * Last throwable handed to onError; cleared in onStart so a rerun does not inherit an old
     * failure.
     */
    protected Throwable error;
    public static boolean verbose;
    private static final String[] messageTexts;

    // Decodes the obfuscated message texts.
    static {
        String[] texts = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        texts[0] = new String(chars).intern();
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        texts[1] = new String(chars2).intern();
        messageTexts = texts;
    }

    protected AbstractAuthenticationRequest() {
    }

    /**
     * Copies only the configuration, not successful, banner or error, so a clone starts without
     * any result from this request.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest other) {
        this.user = other.user;
        this.serviceName = other.serviceName;
        this.session = other.session;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Stored only after Preconditions.checkNotEmpty accepts the name.
     */
    public void setServiceName(String serviceName) {
        Preconditions.checkNotEmpty(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return this.session;
    }

    /**
     * The session is required before start, since onStart registers message types on it; null is
     * passed to Preconditions.checkNotNull before storing.
     */
    public void setTransportSession(TransportClient session) {
        Preconditions.checkNotNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    /**
     * A session is always required; with verbose off, a missing user or service name also makes
     * the request invalid.
     */
    public boolean isValid() {
        if (!verbose) {
            if (this.user == null) {
                return false;
            }
            if (this.serviceName == null) {
                return false;
            }
        }
        return this.session != null;
    }

    public String getBanner() {
        return this.banner;
    }

    public Throwable getError() {
        return this.error;
    }

    /**
     * Each subclass implements this through its own copy constructor, so the copy has the concrete
     * subclass type.
     */
    @Override
    public abstract Object clone();

    /**
     * Hands the isValid result to Preconditions.checkState together with the second stored message
     * text.
     */
    protected void assertIsValid() {
        Preconditions.checkState(isValid(), messageTexts[1]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.successful = false;
        // Must start as an empty string: receiveResponse appends with +=, and appending to a null
        // field would add the text "null" first.
        this.banner = "";
        this.session.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        this.session.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        this.session.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
        this.error = null;
    }

    @Override
    protected void onDone() {
        super.onDone();
        // For example, if onError stored an IOException, successful becomes false; if no error was
        // recorded, it becomes true.
        this.successful = this.error == null;
    }

    @Override
    protected void onError(Throwable ex) {
        this.error = ex;
    }

    /**
     * Blocks until the session yields a message that is neither null nor a banner. Null messages
     * are skipped, and banner texts are appended in arrival order. Example: banners "A" and "B"
     * followed by a failure leave banner as "AB" and return the failure.
     */
    protected Message receiveResponse() throws IOException {
        Message msg;
        do {
            msg = this.session.receiveMessage();
            if (msg instanceof SshMsgUserauthBanner) {
                this.banner += ((SshMsgUserauthBanner) msg).getMessage();
            }
        } while (msg == null || msg instanceof SshMsgUserauthBanner);
        return msg;
    }

    /**
     * With verbose off, a success message returns quietly and a failure message is wrapped in
     * RequestFailureException. Any other message raises an AuthenticationException whose text is
     * the first stored message text followed by the message.
     */
    protected void assertSuccess(Message message) throws AuthenticationException {
        boolean matched = message instanceof SshMsgUserauthSuccess;
        if (!verbose) {
            if (matched) {
                return;
            }
            matched = message instanceof SshMsgUserauthFailure;
        }
        if (matched) {
            throw new RequestFailureException((SshMsgUserauthFailure) message);
        }
        throw new AuthenticationException(messageTexts[0] + message);
    }
}
