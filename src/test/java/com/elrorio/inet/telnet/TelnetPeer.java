/*
 * The constructor binds a free loopback port and starts a daemon thread that waits for the client.
 * Once connected, that thread sets a read timeout, takes the socket's streams and runs the
 * Conversation. The send, read, readLine and hangUp helpers are meant to be called by the script
 * on that thread. The thread and the test share the socket and the failure through volatile
 * fields, which close() reads after joining. The IAC to SE constants are the Telnet command bytes
 * that scripts and tests import statically.
 */
package com.elrorio.inet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test peer: a Telnet server on 127.0.0.1 that plays one scripted conversation
 * with the first client, in its own thread. close() waits for the script,
 * closes the sockets and rethrows what the script failed with.
 */
public class TelnetPeer implements AutoCloseable {
    /**
     * Command byte values from the Telnet protocol: IAC escapes each command, and the others name
     * the negotiation verbs and the subnegotiation bounds.
     */
    public static final int IAC = 255, WILL = 251, WONT = 252, DO = 253, DONT = 254, SB = 250, SE = 240;

    public interface Conversation {
        void play(TelnetPeer peer) throws Exception;
    }

    private final ServerSocket server;
    private final Thread thread;
    /**
     * The socket is written by the peer thread and read by hangUp and close on the test thread, so
     * it is volatile.
     */
    private volatile Socket socket;
    private volatile Throwable failure;
    /**
     * These streams are set and used on the peer thread, through the script's calls.
     */
    private InputStream in;
    private OutputStream out;

    public TelnetPeer(Conversation conversation) throws IOException {
        // A backlog of 1 is enough, because only the first client is accepted.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(() -> {
            try {
                socket = server.accept();
                // A stuck read fails with a socket timeout after 10 seconds instead of blocking
                // the thread.
                socket.setSoTimeout(10000);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                conversation.play(this);
            } catch (Throwable t) {
                failure = t;
            }
        });
        // A daemon thread cannot keep the JVM running if a script never ends.
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * OutputStream.write keeps the low 8 bits of each int, so 255 goes out as the IAC byte.
     */
    public void send(int... bytes) throws IOException {
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }

    public void send(String text) throws IOException {
        // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    public int[] read(int count) throws IOException {
        int[] bytes = new int[count];
        for (int i = 0; i < count; i++) {
            // End of stream is stored as -1 in the result rather than thrown.
            bytes[i] = in.read();
        }
        return bytes;
    }

    /** Reads up to LF; returns the line without CR and LF. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // A CR anywhere in the line is dropped, not only one just before the LF.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("end of input");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Closes the client's connection from the server side. */
    public void hangUp() throws IOException {
        socket.close();
    }

    @Override
    public void close() throws Exception {
        // Waits at most 15 seconds for the script, then closes the sockets whether or not it has
        // finished.
        thread.join(15000);
        server.close();
        if (socket != null) {
            socket.close();
        }
        // Exceptions are rethrown as they are. Other throwables, such as a failed assertion, are
        // wrapped in an AssertionError so the test still fails.
        if (failure instanceof Exception) {
            throw (Exception) failure;
        }
        if (failure != null) {
            throw new AssertionError(failure);
        }
    }
}
