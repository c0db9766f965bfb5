/*
 * Callbacks for a ListenableMessageChannel: one for each message received, plus stream start,
 * error, finish and cancellation.
 */
package com.elrorio.util.net.channel;

public interface MessageListener<M> {

    void onMessage(ListenableMessageChannel<M> channel, M message);

    void onStart(ListenableMessageChannel<M> channel);

    void onError(ListenableMessageChannel<M> channel, Throwable cause);

    void onFinish(ListenableMessageChannel<M> channel);

    void onCancel(ListenableMessageChannel<M> channel);
}
