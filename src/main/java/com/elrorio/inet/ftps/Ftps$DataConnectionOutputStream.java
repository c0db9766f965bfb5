/*
 * Exposes a data-connection socket's output as an OutputStream. Every write and flush goes
 * straight to the socket's stream. close ends the data connection and then reads the server's
 * reply through ftps.readResponse, so an upload is finished only once the stream is closed.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Wrapper for data channel output streams.
 */
final class Ftps$DataConnectionOutputStream extends OutputStream {

    private final Ftps ftps;
    private final Socket socket;
    private final OutputStream stream;

    public Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket) throws IOException {
        this.ftps = ftps;
        this.socket = socket;
        // Obtained once here; if getOutputStream throws, no wrapper is created.
        stream = this.socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        try {
            // FTP servers send the transfer-complete reply only after the data connection has
            // closed, so the socket must close before readResponse is called. Errors while closing
            // are dropped, and an FtpException from the reply is rethrown as IOException with its
            // cause.
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(socket);
            ftps.readResponse();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void write(int i) throws IOException {
        stream.write(i);
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }
}
