/*
 * Checks MessageWriter's packet format against RFC 4253 section 6. It decrypts the output by hand
 * with AES-CTR and recomputes HMAC-SHA256 over each packet. It then checks that MessageReader,
 * given a matching cipher and MAC, decodes the same bytes and rejects them once one byte is
 * altered. Both sides build fresh ciphers from the same fixed key and IV, so their CTR keystreams
 * line up from the first byte.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageWriterTest {

    /**
     * A 16-byte key means AES-128, and the 16-byte IV starts the CTR counter; the writer, the
     * reader and the hand decryption all build their ciphers from these.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] IV = "fedcba9876543210".getBytes();
    private static final byte[] MAC_KEY = "a mac key of thirty-two bytes!!!".getBytes();

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private static Mac mac() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(MAC_KEY, "HmacSHA256"));
        return mac;
    }

    /**
     * The bytes a message writes are the expected payload of its packet.
     */
    private static byte[] payload(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] writePackets(Message... messages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One writer serves all the messages, so sequence numbers start at 0 and the cipher stream
        // carries on from one packet to the next.
        MessageWriter writer = new MessageWriter(out, new NullCompression(), cipher(Cipher.ENCRYPT_MODE), mac());
        for (Message message : messages) {
            writer.writeMessage(message);
        }
        return out.toByteArray();
    }

    @Test
    void packetsFollowRfc4253Section6() throws Exception {
        Message[] messages = {new SshMsgIgnore(new byte[]{1, 2, 3}), new SshMsgIgnore(new byte[100])};
        ByteBuffer wire = ByteBuffer.wrap(writePackets(messages));
        // One decrypting cipher is used for the whole output, because the CTR state carries on
        // from packet to packet.
        Cipher decipher = cipher(Cipher.DECRYPT_MODE);
        for (int seq = 0; seq < messages.length; seq++) {
            byte[] lengthField = new byte[4];
            wire.get(lengthField);
            // In CTR mode the first 4 bytes can be decrypted on their own to learn packet_length
            // before the rest is read.
            lengthField = decipher.update(lengthField);
            int packetLength = ByteBuffer.wrap(lengthField).getInt();
            // packet_length plus its own 4 bytes must fill whole 16-byte AES blocks. For example,
            // a length of 28 gives 32.
            assertEquals(0, (4 + packetLength) % 16, "length is a multiple of the cipher block size");

            byte[] rest = new byte[packetLength];
            wire.get(rest);
            rest = decipher.update(rest);
            int paddingLength = rest[0] & 0xff;
            // There must be at least 4 padding bytes, and fewer than one extra block beyond that.
            assertTrue(paddingLength >= 4 && paddingLength < 4 + 16, "padding " + paddingLength);
            // The payload runs from just after the padding-length byte up to the start of the
            // padding.
            assertArrayEquals(payload(messages[seq]), Arrays.copyOfRange(rest, 1, packetLength - paddingLength));

            // Each MAC field is 32 bytes, the size of an HMAC-SHA256 output.
            byte[] macField = new byte[32];
            wire.get(macField);
            Mac mac = mac();
            // The MAC covers the 32-bit sequence number, then the plain length field, then the
            // rest of the plain packet.
            mac.update(ByteBuffer.allocate(4).putInt(seq).array());
            mac.update(lengthField);
            mac.update(rest);
            assertArrayEquals(mac.doFinal(), macField, "MAC over sequence number " + seq + " and plain packet");
        }
        // No bytes are left over, so the packets and their MACs make up the whole output.
        assertEquals(0, wire.remaining());
    }

    @Test
    void readerDecodesWhatWriterWritesAndRejectsAlteredPackets() throws Exception {
        Message[] messages = {new SshMsgIgnore(new byte[]{4, 5}), new SshMsgIgnore(new byte[40])};
        byte[] wire = writePackets(messages);

        // The reader starts with no cipher and no MAC, so both are set before the first read.
        MessageReader reader = new MessageReader(new ByteArrayInputStream(wire));
        reader.setCipher(cipher(Cipher.DECRYPT_MODE));
        reader.setMac(mac());
        for (int seq = 0; seq < messages.length; seq++) {
            assertArrayEquals(payload(messages[seq]), reader.readMessage());
            // Sequence numbers count packets starting from 0.
            assertEquals(seq, reader.getLastSequenceNumber());
        }

        // Whether it lands in ciphertext or in a MAC field, a flipped bit must make the MAC check
        // fail and the read throw TransportException.
        wire[20] ^= 1;
        MessageReader altered = new MessageReader(new ByteArrayInputStream(wire));
        altered.setCipher(cipher(Cipher.DECRYPT_MODE));
        altered.setMac(mac());
        assertThrows(TransportException.class, altered::readMessage);
    }

    @Test
    void writeLineSendsTheLineAsItIs() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MessageWriter(out, new NullCompression(), cipher(Cipher.ENCRYPT_MODE), mac()).writeLine("SSH-2.0-test\r\n");
        // A line such as the version string goes out as written, with no encryption, packet
        // framing or MAC.
        assertArrayEquals("SSH-2.0-test\r\n".getBytes(), out.toByteArray());
    }
}
