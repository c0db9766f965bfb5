/*
 * Makes every MessageListener callback a no-op, so subclasses override only what they need.
 * Messages that a subclass does not handle are dropped without notice.
 */
package com.elrorio.util.net.channel;

public class MessageListenerAdapter<M> implements MessageListener<M> {

    public void onMessage(ListenableMessageChannel<M> channel, M message) {
    }

    public void onStart(ListenableMessageChannel<M> channel) {
    }

    public void onError(ListenableMessageChannel<M> channel, Throwable cause) {
    }

    public void onFinish(ListenableMessageChannel<M> channel) {
    }

    public void onCancel(ListenableMessageChannel<M> channel) {
    }
}
