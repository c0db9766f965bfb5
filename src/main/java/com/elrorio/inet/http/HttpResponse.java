package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * <b>HttpResponse</b> is the response to a <code>HttpRequest</code>: the headers and body
 * that follow the status line, with the response code and HTTP version of that line.
 */
public class HttpResponse extends MimeMessage {

    /**
     * Stays -1 until setResponseCode is called, because the constructor parses only the data after
     * the status line.
     */
    private int responseCode = -1;

    private String httpVersion;

    /**
     * Create a new <code>HttpResponse</code> from the data that follow the status line.
     *
     * @param response headers and body of the response
     *
     * @throws MimeException if the data can't be parsed
     */
    public HttpResponse(byte[] response) throws MimeException {
        // The status line must already be removed; the code and version come in through the
        // setters.
        super(response);
    }

    /**
     * Returns the response code of the status line.
     *
     * @return the response code, or -1 if none was read
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the response code of the status line.
     *
     * @param responseCode the response code
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns the HTTP version of the status line.
     *
     * @return the HTTP version
     */
    public String getHttpVersion() {
        return httpVersion;
    }

    /**
     * Sets the HTTP version of the status line.
     *
     * @param httpVersion the HTTP version
     */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

}
