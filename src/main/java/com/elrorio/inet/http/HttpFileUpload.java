package com.elrorio.inet.http;

/**
 * <b>HttpFileUpload</b> is a <code>HttpRequest</code> whose part with a file body is
 * uploaded by <code>Http.getResponse(HttpFileUpload)</code>. With streaming enabled the
 * file is sent in blocks as it is read; otherwise the whole message is built first.
 */
public class HttpFileUpload extends HttpRequest {

    /**
     * Off by default, so the whole message is built before sending unless
     * setStreamingEnabled(true) is called before the upload.
     */
    private boolean streamingEnabled = false;

    /**
     * Create a new <code>HttpFileUpload</code>.
     *
     * @param url the URL to upload to
     *
     * @throws HttpException if the URL is malformed
     */
    public HttpFileUpload(String url) throws HttpException {
        // A malformed URL fails here, in the HttpRequest constructor, as an HttpException.
        super(url);
    }

    /**
     * Returns whether the file is streamed.
     *
     * @return <code>true</code> if the file is sent as it is read
     */
    public boolean isStreamingEnabled() {
        return streamingEnabled;
    }

    /**
     * Sets whether the file is streamed.
     *
     * @param streamingEnabled <code>true</code> to send the file as it is read
     */
    public void setStreamingEnabled(boolean streamingEnabled) {
        this.streamingEnabled = streamingEnabled;
    }

}
