package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * <b>HttpProgressEvent</b> is fired while a <code>Http</code> client transfers data.
 */
public class HttpProgressEvent extends EventObject {

    private String url;

    /**
     * This is the running total for the transfer, not the size of the latest block.
     */
    private long progress;

    /**
     * 0 means the response is being read and 1 the request written; any other int is stored
     * unchecked.
     */
    private int type;

    /**
     * Create a new <code>HttpProgressEvent</code>.
     *
     * @param source the client that fired the event
     * @param url the URL of the request
     * @param progress the number of bytes transferred so far
     * @param type 0 while the response is read, 1 while the request is written
     */
    public HttpProgressEvent(Object source, String url, long progress, int type) {
        super(source);

        this.url = url;
        this.progress = progress;
        this.type = type;
    }

    /**
     * Returns the URL of the request.
     *
     * @return the URL of the request
     */
    public String getURL() {
        return url;
    }

    /**
     * Returns the number of bytes transferred so far.
     *
     * @return the number of bytes transferred
     */
    public long getProgress() {
        return progress;
    }

    /**
     * Returns whether the response is read or the request is written.
     *
     * @return 0 while the response is read, 1 while the request is written
     */
    public int getType() {
        return type;
    }

}
