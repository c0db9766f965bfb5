/*
 * Runs the SSH connection protocol through ConnectionClient while the test plays the server.
 * TestTransport turns each outgoing message into payload bytes on a queue and returns incoming
 * messages from a second queue, and the socket pair exists only because the Transport constructor
 * needs one. Blocking client calls run on executor threads. The test thread takes what they send
 * with nextSent, checks exact bytes or decodes them, and replies with deliver. The tests cover
 * send and receive windows, packet-size limits, refused opens, channel requests and the exchange
 * of EOF and close.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.util.Logger$Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The connection protocol over a transport whose packets the test reads and writes: what the client sends is
 * encoded with writeTo and decoded with the message's readFrom, what the "server" sends is handed to the dispatcher.
 */
class ChannelTest {

    /**
     * The channel number the fake server assigns; the client must address its data, window adjusts
     * and close to it.
     */
    private static final int SERVER_CHANNEL = 7;

    /**
     * Client calls such as openSession block until the test delivers a reply, so they run here.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ServerSocket server;
    private Socket socket;
    private Socket peer;
    private TestTransport transport;
    private ConnectionClient client;

    /**
     * A loopback socket on a free port with backlog 1; the test accepts the only connection so
     * that both ends exist.
     */
    @BeforeEach
    void setUp() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        peer = server.accept();
        transport = new TestTransport(socket);
        client = new ConnectionClient(transport, new ConnectionConfiguration());
    }

    /**
     * The client is closed first so that TestTransport.close can queue its wake-up message before
     * shutdownNow interrupts the pool threads.
     */
    @AfterEach
    void tearDown() throws IOException {
        client.close();
        executor.shutdownNow();
        peer.close();
        server.close();
    }

    @Test
    void sessionDataRespectsWindowsAndPacketSizes() throws Exception {
        // The open bytes show the arguments: type 90, string "session", sender channel 0, initial
        // window 100, maximum packet 50.
        Future<SessionClient> opening = executor.submit(() -> client.openSession(100, 50));
        byte[] open = transport.nextSent();
        assertArrayEquals(bytes(90, 0, 0, 0, 7, 's', 'e', 's', 's', 'i', 'o', 'n', 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 50), open);
        // The server grants a window of only 10 bytes with packets of at most 4, so the 25-byte
        // write has to stall part-way.
        transport.deliver(new SshMsgChannelOpenConfirmation(0, SERVER_CHANNEL, 10, 4));
        SessionClient session = opening.get(5, TimeUnit.SECONDS);

        // outgoing: a window of 10 bytes in packets of at most 4, then the rest once the server adds to it
        byte[] text = "abcdefghijklmnopqrstuvwxy".getBytes("US-ASCII");
        Future<?> writing = executor.submit(() -> {
            session.getOutputStream().write(text);
            return null;
        });
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // 10 window bytes split into packets of at most 4 give 4, 4 and 2.
        for (int length : new int[]{4, 4, 2}) {
            SshMsgChannelData data = (SshMsgChannelData) decode(transport.nextSent());
            assertEquals(SERVER_CHANNEL, data.getRecipient());
            assertEquals(length, data.getData().length);
            sent.write(data.getData());
        }
        // Once the window is used up nothing more is sent until the adjust below.
        assertNull(transport.sent.poll(200, TimeUnit.MILLISECONDS));
        transport.deliver(new SshMsgChannelWindowAdjust(0, 100));
        // The 15 remaining bytes fit in the new window of 100 and go out as 4, 4, 4 and 3.
        for (int length : new int[]{4, 4, 4, 3}) {
            SshMsgChannelData data = (SshMsgChannelData) decode(transport.nextSent());
            assertEquals(length, data.getData().length);
            sent.write(data.getData());
        }
        writing.get(5, TimeUnit.SECONDS);
        assertArrayEquals(text, sent.toByteArray());

        // incoming: the window (100, raised below 50) grows only as the application reads
        transport.deliver(new SshMsgChannelData(0, new byte[60]));
        assertNull(transport.sent.poll(200, TimeUnit.MILLISECONDS));
        InputStream in = session.getInputStream();
        assertEquals(30, in.readNBytes(30).length);
        // After 30 bytes are read, the client adds 30 back, which raises the window from 40 to 70.
        SshMsgChannelWindowAdjust adjust = (SshMsgChannelWindowAdjust) decode(transport.nextSent());
        assertEquals(SERVER_CHANNEL, adjust.getRecipient());
        assertEquals(30, adjust.getBytesToAdd());
        assertEquals(30, in.readNBytes(30).length);
        // 70 is not below 50, so the second read of 30 sends no adjust and the window stays 70.
        assertNull(transport.sent.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(70, session.getIncomingWindow().getSize());
    }

    @Test
    void requestsRefusalsAndClosing() throws Exception {
        Future<SessionClient> refused = executor.submit(() -> client.openSession(100, 50));
        transport.nextSent();
        // Reason 2 and its text come back as a ConnectionException, which the Future wraps in an
        // ExecutionException.
        transport.deliver(new SshMsgChannelOpenFailure(0, 2, "no sessions"));
        ExecutionException failure = assertThrows(ExecutionException.class, () -> refused.get(5, TimeUnit.SECONDS));
        assertInstanceOf(ConnectionException.class, failure.getCause());
        assertEquals("no sessions", failure.getCause().getMessage());

        Future<SessionClient> opening = executor.submit(() -> client.openSession(100, 50));
        SshMsgChannelOpen open = (SshMsgChannelOpen) decode(transport.nextSent());
        // The confirmation is addressed to the sender channel that the client put in its open
        // request.
        transport.deliver(new SshMsgChannelOpenConfirmation(open.getSender(), SERVER_CHANNEL, 1000, 1000));
        SessionClient session = opening.get(5, TimeUnit.SECONDS);

        Future<?> subsystem = executor.submit(() -> {
            session.startSubsystem("sftp", true);
            return null;
        });
        // Type 98 (channel request) to channel 7, with the request name "subsystem", want-reply 1,
        // and the string "sftp".
        assertArrayEquals(bytes(98, 0, 0, 0, 7, 0, 0, 0, 9, 's', 'u', 'b', 's', 'y', 's', 't', 'e', 'm', 1,
                0, 0, 0, 4, 's', 'f', 't', 'p'), transport.nextSent());
        // A failure reply makes startSubsystem throw a ConnectionException.
        transport.deliver(new SshMsgChannelFailure(open.getSender()));
        failure = assertThrows(ExecutionException.class, () -> subsystem.get(5, TimeUnit.SECONDS));
        assertInstanceOf(ConnectionException.class, failure.getCause());

        Future<?> shell = executor.submit(() -> {
            session.startShell(true);
            return null;
        });
        assertArrayEquals(bytes(98, 0, 0, 0, 7, 0, 0, 0, 5, 's', 'h', 'e', 'l', 'l', 1), transport.nextSent());
        transport.deliver(new SshMsgChannelSuccess(open.getSender()));
        shell.get(5, TimeUnit.SECONDS);

        // The data is queued before EOF, so readAllBytes returns it and then stops at EOF.
        transport.deliver(new SshMsgChannelData(open.getSender(), new byte[]{'o', 'k'}));
        transport.deliver(new SshMsgChannelEof(open.getSender()));
        assertArrayEquals(new byte[]{'o', 'k'}, session.getInputStream().readAllBytes());

        // Closing the output stream sends EOF, and any later write on it throws IOException.
        session.getOutputStream().close();
        assertInstanceOf(SshMsgChannelEof.class, decode(transport.nextSent()));
        assertThrows(IOException.class, () -> session.getOutputStream().write(1));
        // When the server closes, the client answers with its own close to channel 7 and marks the
        // session closed.
        transport.deliver(new SshMsgChannelClose(open.getSender()));
        SshMsgChannelClose close = (SshMsgChannelClose) decode(transport.nextSent());
        assertEquals(SERVER_CHANNEL, close.getRecipient());
        assertTrue(!session.isOpen());
    }

    /**
     * Each int is cast to a byte, so values such as 'a' or 100 become single payload bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * The first payload byte is the message type. The stream starts after it, so each readFrom
     * parses only the body. Types that are not handled here throw with the type number as the
     * message.
     */
    private static Message decode(byte[] payload) throws IOException {
        InputStream in = new ByteArrayInputStream(payload, 1, payload.length - 1);
        switch (payload[0]) {
            case SshMsgChannelOpen.TYPE:
                return SshMsgChannelOpen.readFrom(in);
            case SshMsgChannelWindowAdjust.TYPE:
                return SshMsgChannelWindowAdjust.readFrom(in);
            case SshMsgChannelData.TYPE:
                return SshMsgChannelData.readFrom(in);
            case SshMsgChannelEof.TYPE:
                return SshMsgChannelEof.readFrom(in);
            case SshMsgChannelClose.TYPE:
                return SshMsgChannelClose.readFrom(in);
            default:
                throw new IOException(String.valueOf(payload[0]));
        }
    }

    /** A transport whose sent messages are encoded into a queue and whose received messages come from another. */
    private static final class TestTransport extends Transport {

        /**
         * Payloads of sent messages, type byte first, in the order the client sent them.
         */
        final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        TestTransport(Socket socket) throws IOException {
            super(socket, new NullHostKeyVerifier(), new SshLogger(Logger$Level.OFF, System.out));
        }

        /**
         * Encodes the message into the queue instead of writing to the socket, so nothing reaches
         * the peer socket.
         */
        @Override
        public void sendMessage(Message message) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            sent.add(out.toByteArray());
        }

        /**
         * Blocks until the test delivers a message. An interrupt from shutdownNow ends the wait as
         * an IOException.
         */
        @Override
        public Message receiveMessage() throws IOException {
            try {
                return received.take();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        /**
         * After closing, queues an EOF for channel -1, so a thread blocked in receiveMessage gets
         * a message and returns.
         */
        @Override
        public void close() {
            super.close();
            received.add(new SshMsgChannelEof(-1));
        }

        /**
         * Empty, so no key exchange is carried out.
         */
        @Override
        protected void keyExchange(SshMsgKexInit peerInit) {
        }

        void deliver(Message message) {
            received.add(message);
        }

        /**
         * Waits at most 5 seconds. A timeout fails the test with an AssertionError instead of
         * leaving it hanging.
         */
        byte[] nextSent() throws InterruptedException {
            byte[] message = sent.poll(5, TimeUnit.SECONDS);
            if (message == null) {
                throw new AssertionError("nothing sent");
            }
            return message;
        }
    }
}
