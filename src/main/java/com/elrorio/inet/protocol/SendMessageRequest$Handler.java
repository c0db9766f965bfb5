/*
 * Callback through which subscribers receive a SendMessageRequest during dispatch.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Subscriber;

public interface SendMessageRequest$Handler extends Subscriber
{
    public abstract void handle(SendMessageRequest sendmessagerequest);
}
