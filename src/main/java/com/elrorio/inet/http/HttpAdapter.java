package com.elrorio.inet.http;

/**
 * A HttpListener that provides no-op implementations for all the
 * HttpListener callback methods.
 */
public class HttpAdapter implements HttpListener {

    public void connected(HttpConnectedEvent evt) {
    }

    public void disconnected(HttpDisconnectedEvent evt) {
    }

    public void progress(HttpProgressEvent evt) {
    }

}
