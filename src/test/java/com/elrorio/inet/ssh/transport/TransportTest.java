/*
 * Two tests of the transport layer. The first drives a real Transport over a loopback socket pair
 * and checks how it answers incoming packets it does not handle. The second checks KeyCreator's
 * key derivation against a hand-computed SHA-1 extension of the key.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.util.Logger$Level;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TransportTest {

    @Test
    void answersUnknownMessagesWithUnimplementedAndIgnoresDebug() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port. The connecting socket is queued in the backlog of 1, so
        // accept() returns at once on the same thread.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket clientSocket = new Socket(loopback, server.getLocalPort());
             Socket peer = server.accept()) {
            // Read timeouts turn a missing packet into a test failure instead of a hang.
            clientSocket.setSoTimeout(5000);
            peer.setSoTimeout(5000);
            // keyExchange is overridden to throw, so the test fails if either incoming packet
            // starts a key exchange.
            Transport transport = new Transport(clientSocket, new HostKeyFingerprintVerifier(),
                    new SshLogger(Logger$Level.OFF, System.out)) {
                @Override
                protected void keyExchange(SshMsgKexInit peerInit) {
                    throw new AssertionError("no key exchange expected");
                }
            };

            // The peer frames packets with no compression, so the Transport can read them before
            // any keys exist.
            MessageWriter peerWriter = new MessageWriter(peer.getOutputStream(), new NullCompression(), null, null);
            // Type 4 is SSH_MSG_DEBUG. Its nine zero bytes are a false always_display flag (1
            // byte), an empty message string (4 bytes) and an empty language tag (4 bytes).
            peerWriter.writeMessage(new SshMsgUnknown(4, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0}));
            // Type 99 is unknown to the transport, so it should reply with UNIMPLEMENTED.
            peerWriter.writeMessage(new SshMsgUnknown(99, new byte[]{42}));
            // Once both packets are read, the transport hits end of stream. receiveMessage then
            // throws EOFException, which shows neither packet was passed up to the caller.
            peer.shutdownOutput();
            assertThrows(EOFException.class, transport::receiveMessage);

            byte[] reply = new MessageReader(peer.getInputStream()).readMessage();
            assertEquals(SshMsgUnimplemented.TYPE, reply[0]);
            SshMsgUnimplemented unimplemented = SshMsgUnimplemented.readFrom(
                    new ByteArrayInputStream(reply, 1, reply.length - 1));
            // Packets are numbered from 0, so the debug packet is 0 and the unknown packet, sent
            // second, is 1.
            assertEquals(1, unimplemented.getMessageNo(), "sequence number of the unknown packet");
            transport.close();
            // Reading -1 here shows that no bytes followed the single UNIMPLEMENTED reply before
            // the transport closed.
            assertEquals(-1, peer.getInputStream().read(), "debug message gets no reply");
        }
    }

    @Test
    void keyCreatorExtendsKeysPerRfc4253Section72() throws Exception {
        // K is passed already in mpint form: a length of 1, then the byte 5.
        byte[] k = {0, 0, 0, 1, 5};
        byte[] h = "exchange hash".getBytes();
        byte[] sessionId = "session id".getBytes();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // Thirty bytes is more than one 20-byte SHA-1 digest, so the key must be extended by one
        // round.
        byte[] key = new KeyCreator(k, h, MessageDigest.getInstance("SHA-1")).createKey('C', sessionId, 30);

        sha1.update(k);
        sha1.update(h);
        sha1.update((byte) 'C');
        // K1 = SHA-1(K || H || 'C' || session_id). digest() resets the MessageDigest, so the next
        // updates start a new hash.
        byte[] k1 = sha1.digest(sessionId);
        sha1.update(k);
        sha1.update(h);
        // K2 = SHA-1(K || H || K1).
        byte[] k2 = sha1.digest(k1);
        // Bytes 0 to 19 come from K1 and bytes 20 to 29 from the first 10 bytes of K2, which makes
        // 30 bytes.
        byte[] expected = Arrays.copyOf(k1, 30);
        System.arraycopy(k2, 0, expected, 20, 10);
        assertArrayEquals(expected, key);
    }
}
