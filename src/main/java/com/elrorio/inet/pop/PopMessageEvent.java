package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a message has been retrieved by a <i>Pop</i> client.
 */
public class PopMessageEvent extends EventObject {

    /**
     * Constructs a <i>PopMessageEvent</i>.
     * 
     * @param source
     *            the <i>Pop</i> client that fires the event
     */
    public PopMessageEvent(final Object source) {
        // EventObject throws IllegalArgumentException for a null source, so a client must be
        // given.
        super(source);
    }
}
