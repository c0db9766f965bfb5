package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Listener for the text an Ssh shell receives.
 */
public interface SshListener extends EventListener
{
    /**
     * Called with each piece of text received from the remote shell.
     * @param data the received text.
     */
    public void dataReceived(String data);
}
