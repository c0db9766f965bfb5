package com.elrorio.inet.sftp;

/**
 * Thrown when the server answers a request with an error status or an unexpected packet.
 */
public class RequestException extends SftpException {

    private final SftpPacket request;
    private final SftpPacket response;

    /**
     * Either packet may be null; SftpExceptionFactory inspects the response to pick a narrower
     * exception.
     */
    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    /**
     * @return the packet that was sent
     */
    public SftpPacket getRequest() {
        return request;
    }

    /**
     * @return the packet the server answered with
     */
    public SftpPacket getResponse() {
        return response;
    }
}
