/*
 * Reads one binary packet per call into a buffer that is reused across calls. It decrypts the
 * first block to learn the length, reads the rest along with the MAC, checks a MAC over the
 * sequence number and the plaintext, then decompresses the payload. Cipher, MAC, compression,
 * buffer, sequence and byte count all come from MessageStream.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Reads the payloads of binary packets from stream (RFC 4253, section 6): decrypts, checks the MAC
 * and decompresses. The counterpart of {@link MessageWriter}.
 */
final class MessageReader extends MessageStream {

    MessageReader(InputStream input) {
        Preconditions.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    /**
     * Returns the sequence number of the packet read last.
     */
    long getLastSequenceNumber() {
        return lastSequenceNumber;
    }

    /**
     * Reads one packet and returns its payload.
     */
    synchronized byte[] readMessage() throws IOException {
        // At least 8 bytes are read first, even when the cipher has a smaller block or none; with
        // a 16-byte block, 16 are read.
        int blockSize = Math.max(cipher.getBlockSize(), minBlockSize);
        resizeBuffer(blockSize);
        input.readFully(buffer, 0, blockSize);
        decrypt(0, blockSize);

        // Big-endian unsigned value; the first byte is widened to long so values of 0x80 and up
        // stay positive.
        long packetLength = ((buffer[0] & 0xffL) << 24) | ((buffer[1] & 0xff) << 16)
                | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
        // The length plus the 4-byte length field must fill whole blocks: 268+4=272 passes with
        // 16-byte blocks, while 260+4=264 fails.
        if (packetLength < 5 || packetLength > maxPacketLength
                || (packetLength + lengthFieldSize) % blockSize != 0) {
            throw new TransportException("packet length " + packetLength);
        }
        int cryptSize = (int) packetLength + lengthFieldSize;
        int macLength = mac.getMacLength();
        resizeBuffer(cryptSize + macLength);
        // Reads the remaining ciphertext and the MAC together; for 272 bytes, a 16-byte block and
        // a 32-byte MAC, that is 288 bytes at offset 16.
        input.readFully(buffer, blockSize, cryptSize - blockSize + macLength);
        decrypt(blockSize, cryptSize - blockSize);

        // Taken before the MAC check, so a packet that fails still uses up a sequence number.
        lastSequenceNumber = sequence.next();
        updateMac(lastSequenceNumber);
        mac.update(buffer, 0, cryptSize);
        byte[] expected = mac.doFinal();
        byte[] received = new byte[macLength];
        System.arraycopy(buffer, cryptSize, received, 0, macLength);
        if (!MessageDigest.isEqual(expected, received)) {
            throw new TransportException("MAC error");
        }

        int paddingLength = buffer[4] & 0xff;
        // Example: a length of 268 with padding of 10 gives a 257-byte payload starting at offset
        // 5.
        int payloadLength = (int) packetLength - paddingLength - 1;
        if (paddingLength < 4 || payloadLength < 1) {
            throw new TransportException("padding length " + paddingLength);
        }
        byte[] payload = compression.update(buffer, 5, payloadLength);
        bytesCount += cryptSize + macLength;
        return payload;
    }

    private void decrypt(int offset, int length) throws IOException {
        try {
            cipher.update(buffer, offset, length, buffer, offset);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    private final DataInputStream input;
    private long lastSequenceNumber;
    private static final int minBlockSize = 8;
    private static final int lengthFieldSize = 4;
    private static final int maxPacketLength = 256 * 1024;
}
