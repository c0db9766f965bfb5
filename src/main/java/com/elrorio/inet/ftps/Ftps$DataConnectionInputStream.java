/*
 * Exposes a data-connection socket's input as an InputStream and ties closing it to the server's
 * reply. Reads, skip, available, mark and reset all go straight to the socket's own stream. Only
 * close adds behaviour: it closes the stream and the socket, then reads a response through
 * ftps.readResponse. Callers must close the stream when they are done so that this reply is
 * consumed.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Wrapper for data channel input streams.
 */
final class Ftps$DataConnectionInputStream extends InputStream {

    private final Ftps ftps;
    private final Socket socket;
    private final InputStream stream;

    public Ftps$DataConnectionInputStream(Ftps ftps, Socket socket) throws IOException {
        this.ftps = ftps;
        this.socket = socket;
        // Taken once in the constructor; if getInputStream throws, no wrapper is created.
        stream = this.socket.getInputStream();
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        // Stream and socket are closed quietly first, so errors from closing them are lost. The
        // reply is read after the data socket is gone. An FtpException from reading it becomes an
        // IOException that keeps the original as cause.
        try {
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(socket);
            ftps.readResponse();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void mark(int i) {
        stream.mark(i);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();

    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }
}
