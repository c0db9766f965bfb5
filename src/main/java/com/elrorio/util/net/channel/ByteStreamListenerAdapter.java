/*
 * Does nothing for any ByteStreamListener event, so subclasses override only the callbacks they
 * need.
 */
package com.elrorio.util.net.channel;

public class ByteStreamListenerAdapter implements ByteStreamListener {

    public void onStart(ListenableByteChannel byteChannel) {
    }

    public void onError(ListenableByteChannel byteChannel, Throwable cause) {
    }

    /**
     * A subclass that does not override this drops every data slice it is given.
     */
    public void onData(ListenableByteChannel byteChannel, byte[] data, int offset, int length) {
    }

    public void onFinish(ListenableByteChannel byteChannel) {
    }

    public void onCancel(ListenableByteChannel byteChannel) {
    }
}
