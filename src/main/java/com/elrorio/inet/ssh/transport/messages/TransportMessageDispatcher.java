package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the transport messages that any layer may receive at any time.
 * Each method returns true if it consumed the message.
 */
public interface TransportMessageDispatcher {

    /**
     * Returning false hands the message on to the caller of receiveMessage.
     */
    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
