/*
 * Exercises TimedSocket, ConnectionParameters and ServerSocketUtil against loopback server sockets
 * that the test opens itself. It covers a direct connect, socket options, a connect to a port with
 * no listener, and a tunnel through an in-test HTTP proxy. The class-level Timeout limits each
 * test to 20 seconds.
 */
package com.elrorio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class SocketTest {

    private static ServerSocket listen() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 5 queues the client's
        // connection, so the client can finish connecting before accept is called.
        return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @Test
    void directConnectReachesTheServer() throws Exception {
        try (ServerSocket server = listen();
             Socket socket = TimedSocket.getSocket("127.0.0.1", server.getLocalPort(), 5000);
             Socket accepted = server.accept()) {
            // One byte written by the client arriving at the accepted socket shows both ends
            // belong to the same connection.
            socket.getOutputStream().write(42);
            assertEquals(42, accepted.getInputStream().read());
        }
    }

    @Test
    void connectionParametersApplyTheirSocketOptions() throws Exception {
        try (ServerSocket server = listen()) {
            ConnectionParameters parameters = new ConnectionParameters("127.0.0.1", server.getLocalPort(), 5000L);
            parameters.setSoTimeout(1234);
            parameters.setTcpNoDelay(true);
            try (Socket socket = parameters.createSocket(); Socket accepted = server.accept()) {
                assertEquals(1234, socket.getSoTimeout());
                assertTrue(socket.getTcpNoDelay());
                assertEquals(server.getLocalPort(), socket.getPort());
            }
        }
    }

    @Test
    void connectToAClosedPortTimesOut() throws Exception {
        int port;
        // Binding and then closing a server socket yields a port number that nothing is listening
        // on.
        try (ServerSocket server = listen()) {
            port = server.getLocalPort();
        }
        long start = System.nanoTime();
        // The test expects the failure as a SocketTimeoutException after close to the 300 ms
        // limit; the 250 ms floor leaves slack for timer resolution.
        assertThrows(SocketTimeoutException.class, () -> TimedSocket.getSocket("127.0.0.1", port, 300));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 250);
    }

    @Test
    void httpProxyTunnelsThroughConnect() throws Exception {
        try (ServerSocket proxy = listen()) {
            // The fake proxy reads the request line, skips headers up to the blank line, answers
            // 200, then echoes one byte itself instead of connecting onward.
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket client = proxy.accept()) {
                    BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    String first = in.readLine();
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // skip the request headers
                    }
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    out.write(in.read());
                    out.flush();
                    return first;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            try (Socket socket = TimedSocket.getSocket("remote.invalid", 119, 5000,
                    "127.0.0.1", proxy.getLocalPort(), null, null, null)) {
                socket.getOutputStream().write('x');
                assertEquals('x', socket.getInputStream().read());
            }
            // Only the start of the line is checked: CONNECT, host:port and a trailing space.
            assertTrue(requestLine.get(5, TimeUnit.SECONDS).startsWith("CONNECT remote.invalid:119 "));
        }
    }

    @Test
    void serverSocketUtilOpensAFreePort() throws Exception {
        // Port 0 asks for any free port, so a positive bound port shows the socket really was
        // opened.
        try (ServerSocket server = ServerSocketUtil.createServerSocket(0, 0)) {
            assertTrue(server.getLocalPort() > 0);
        }
    }
}
