/*
 * Session request wrapping a Message; fire dispatches to handlers, then checks handling.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Subscriber;

public class SendMessageRequest extends AbstractSessionRequest {

    private final Message message;

    public SendMessageRequest(Session session, Message message) {
        super(session);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this for chaining, e.g. new SendMessageRequest(s, m).fire().getMessage().
     */
    public SendMessageRequest fire() {
        dispatchToSubscribers();
        checkHandled();

        return this;
    }

    /**
     * Unchecked cast: every subscriber reached must implement SendMessageRequest$Handler.
     */
    @Override
    protected void accept(Subscriber subscriber) {
        ((SendMessageRequest$Handler) subscriber).handle(this);
    }
}
