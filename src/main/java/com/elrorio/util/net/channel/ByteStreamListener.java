/*
 * Callbacks that a ListenableByteChannel delivers, one for each stream event: start, a slice of
 * incoming data, an error, a normal finish and a cancellation.
 */
package com.elrorio.util.net.channel;

public interface ByteStreamListener {

    void onStart(ListenableByteChannel byteChannel);

    void onError(ListenableByteChannel byteChannel, Throwable cause);

    void onData(ListenableByteChannel byteChannel, byte[] data, int offset, int length);

    void onFinish(ListenableByteChannel byteChannel);

    void onCancel(ListenableByteChannel byteChannel);
}
