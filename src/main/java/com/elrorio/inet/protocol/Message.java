/*
 * Abstract session request whose concrete subclasses supply a name and a parameters string.
 */
package com.elrorio.inet.protocol;

public abstract class Message extends AbstractSessionRequest {

    protected Message(Session session) {
        super(session);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * checkHandled runs only after dispatch, so subscribers must call setHandled inside their
     * callbacks.
     */
    public void fire() {
        dispatchToSubscribers();
        checkHandled();
    }

    public abstract String getName();
    public abstract String getParametersString();
}
