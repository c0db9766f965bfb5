package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when part of a message has been read by a <i>Pop</i> client.
 */
public class PopMessageProgressEvent extends EventObject {

    /**
     * Constructs a <i>PopMessageProgressEvent</i>.
     * 
     * @param source
     *            the <i>Pop</i> client that fires the event
     */
    public PopMessageProgressEvent(final Object source) {
        // Carries no byte counts; listeners learn only that another part of the message was read.
        super(source);
    }
}
