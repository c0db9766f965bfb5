/*
 * Runs one SSH service request as a task: the caller sets the service name and the transport
 * session, onStart registers the request and accept message types with the session, and execute
 * sends the request and waits for the reply. A reply of any other type fails the task with an
 * IOException, and onError keeps the failure so that isSuccessful and getError can report it
 * afterwards.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.task.Task;

import java.io.IOException;

/**
 * The service request.
 */
public class ServiceRequest extends Task {
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Preconditions.checkString(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getSession() {
        return session;
    }

    public void setSession(TransportClient session) {
        Preconditions.checkNotNull(session);
        this.session = session;
    }

    public boolean isValid() {
        // Requires a session and, when the guard applies, a service name; both setters reject bad
        // input, so these fields are null only if they were never set.
        if (Message.flowState == 0) {
            if (serviceName == null) {
                return false;
            }
        }

        if (session != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSuccessful() {
        // Also true before the task has run, since error starts as null.
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering both type numbers with their classes lets the session turn incoming packets
        // of these types into message objects.
        session.registerMessage(SshMsgServiceRequest.TYPE,
                SshMsgServiceRequest.class);
        session.registerMessage(SshMsgServiceAccept.TYPE,
                SshMsgServiceAccept.class);
    }

    @Override
    protected void execute() throws Exception {
        SshMsgServiceRequest sr = new SshMsgServiceRequest(
                serviceName);
        session.sendMessage(sr);

        // The first message received is taken as the reply, and anything other than a service
        // accept counts as a refusal.
        Object reply = session.receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept)) {
            throw new IOException(failureMessage);
        }
    }

    @Override
    protected void onError(Throwable e) {
        // Stores the failure instead of rethrowing it, so the outcome is read through isSuccessful
        // and getError.
        error = e;
    }

    private String serviceName;
    private TransportClient session;
    private Throwable error;

    static private final String failureMessage;

    // Reverses the XOR masking applied to the failure message.
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with one of five keys chosen by index modulo 5, and the result
        // becomes the interned failure message.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        failureMessage = new String(chars).intern();
    }
}
