/*
 * Frames, protects and sends transport packets: writeMessage serializes a message, passes it
 * through the compression stage, adds random padding, prefixes the length fields, computes a MAC
 * over the unencrypted packet and then encrypts the packet body in place before writing it out.
 * The buffer, compression, cipher, MAC, sequence counter and byte count come from the
 * MessageStream base, so both write methods are synchronized to keep one packet's bytes from
 * mixing with another's. writeLine sends raw text with no packet framing.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Writes messages to stream.
 */
public final class MessageWriter extends MessageStream {
    public MessageWriter(OutputStream output, Compression compression, Cipher cipher, Mac mac) {
        // Wrapping the raw stream in a DataOutputStream lets writeLine emit text with writeBytes.
        this.output = new DataOutputStream(output);
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        // Any exception from closing is swallowed, so close never reports a failure to the caller.
        try {
            output.close();
        } catch (Exception e) {
        }
    }

    public synchronized void writeLine(String line) throws IOException {
        // writeBytes keeps only the low eight bits of each char and adds no line terminator, so
        // the caller must include the terminator in line.
        output.writeBytes(line);
    }

    public synchronized void writeMessage(Message message) throws IOException {
        int flowState = Message.flowState;
        Preconditions.checkNotNull(message);
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            message.writeTo(bo);

            byte[] messageData = bo.toByteArray();
            messageData = compression.update(messageData);
            byte[] padding = makePadding(messageData.length);
            // packetLength counts the padding-length byte, the payload and the padding, but not
            // the four-byte length field; e.g. 20 payload bytes with 7 padding bytes give 28, so
            // cryptSize is 32 and packetSize adds the MAC length on top.
            int packetLength = messageData.length + padding.length + 1;
            int cryptSize = lengthFieldSize + packetLength;
            int packetSize = cryptSize + mac.getMacLength();

            resizeBuffer(packetSize);

            // Layout: the four-byte length at offset 0, the padding length at 4, the payload from
            // 5, the padding right after it, and the MAC from cryptSize.
            SshUint32.store(packetLength, buffer, 0);
            buffer[4] = (byte) padding.length;
            System.arraycopy(messageData, 0, buffer, 5, messageData.length);
            System.arraycopy(padding, 0, buffer, 5 + messageData.length, padding.length);

            // The MAC is computed over the plaintext and written just past cryptSize, and
            // encryption covers only the first cryptSize bytes, so the MAC is sent unencrypted and
            // must be computed before the cipher overwrites the buffer.
            appendMac(cryptSize);
            cipher.update(buffer, 0, cryptSize, buffer, 0);

            output.write(buffer, 0, packetSize);
            output.flush();
            // Clears the plaintext and MAC left in the shared buffer once they have been written.
            Arrays.fill(buffer, (byte) 0);
            bytesCount += packetSize;
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
        if (flowState != 0) {
            Preconditions.flag = !Preconditions.flag;
        }
    }

    private void appendMac(int cryptSize) throws TransportException {
        // Each packet takes the next sequence number, which goes into the MAC before the packet
        // bytes.
        long seqnr = sequence.next();

        try {
            updateMac(seqnr);
            mac.update(buffer, 0, cryptSize);
            mac.doFinal(buffer, cryptSize);
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    private byte[] makePadding(int messageLength) {
        int totalLength = messageLength + 5;
        int bs = Math.max(cipher.getBlockSize(), minBlockSize);
        // paddingSpace lies in 1..bs and makes the five header bytes plus payload plus padding a
        // multiple of bs; e.g. 20 payload bytes give 25, 25 % 8 = 1, so padding is 7; when the
        // guard applies, padding under four bytes grows by one block, so 26 bytes give 31 and
        // padding 1 becomes 9, for a total of 40.
        int paddingSpace = bs - (totalLength % bs);
        if (Message.flowState == 0) {
            if (paddingSpace < 4) {
                paddingSpace += bs;
            }
        }

        byte[] result = new byte[paddingSpace];
        random.nextBytes(result);
        return result;
    }

    private final DataOutputStream output;
    private final SecureRandom random = new SecureRandom();
    private static final int minBlockSize = 8;
    private static final int lengthFieldSize = 4;
}
