package com.elrorio.inet.ipclient;

import com.elrorio.util.ExceptionWrapper;

/**
 * <p>The <code>IpClientException</code> is thrown for all IP-related exceptions encountered during a client connection.</p>
 *
 * @see com.elrorio.inet.ipclient.IpClient
 * @see Exception
 */
public class IpClientException extends Exception implements ExceptionWrapper {

    private Exception cause;

    /**
     * Constructor with single message.
     *
     * @param message message to associate with the exception
     */
    public IpClientException(String message) {
        super(message);
    }

    /**
     * Constructor for IpClientException.
     *
     * @param message exception message
     * @param cause   original exception
     */
    public IpClientException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    /**
     * Return the original exception cause for this exception.
     *
     * @return original exception cause for this exception
     */
    public Exception getException() {
        return cause;
    }
}
