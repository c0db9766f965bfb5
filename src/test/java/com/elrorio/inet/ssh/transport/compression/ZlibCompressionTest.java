/*
 * Tests ZlibCompression as an SSH packet compressor. The first test checks that one compressor and
 * one decompressor keep a single deflate stream across packets, so later packets can refer back to
 * earlier ones. The second checks that the decompressor reads JDK Deflater output flushed per
 * packet, at an offset inside a larger array. The third checks that a raw deflate stream without
 * the zlib header is rejected.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZlibCompressionTest {

    /**
     * Pseudo-random letters from a 20-letter alphabet compress well, and each seed always gives
     * the same bytes.
     */
    private static byte[] text(int length, long seed) {
        byte[] data = new byte[length];
        Random random = new Random(seed);
        for (int i = 0; i < length; i++) {
            data[i] = (byte) ('a' + random.nextInt(20));
        }
        return data;
    }

    @Test
    void packetsShareOneStreamEachWay() {
        Compression compressor = new ZlibCompression();
        // As the test uses them, init(1) sets up compressing and init(0) sets up decompressing.
        compressor.init(1);
        Compression decompressor = new ZlibCompression();
        decompressor.init(0);

        byte[] repeated = text(2000, 1);
        // The packets include a one-byte packet, a repeat of the first packet, and a 40000-byte
        // packet, so the stream must handle very small and large inputs between the repeats.
        byte[][] packets = {repeated, new byte[]{0}, repeated, text(40000, 2)};
        byte[][] compressed = new byte[packets.length][];
        for (int i = 0; i < packets.length; i++) {
            compressed[i] = compressor.update(packets[i]);
            // Each packet is decompressed right after it is compressed, so every compressed packet
            // must be complete on its own.
            assertArrayEquals(packets[i], decompressor.update(compressed[i]), "packet " + i);
        }
        // The third packet repeats the first. Because the window is shared across packets, it
        // compresses to less than a tenth of the first packet's size, which a per-packet stream
        // would not achieve.
        assertTrue(compressed[2].length < compressed[0].length / 10,
                "a repeated packet refers back into the shared window");
    }

    @Test
    void decodesTheJdkDeflatersSyncFlushedOutput() {
        // A default Deflater writes the zlib header before the first packet and keeps one stream
        // across all three packets.
        Deflater deflater = new Deflater();
        byte[][] packets = {text(500, 3), text(3000, 4), text(10, 5)};
        Compression decompressor = new ZlibCompression(false);
        byte[] buffer = new byte[65536];
        for (byte[] packet : packets) {
            deflater.setInput(packet);
            // SYNC_FLUSH ends each packet's output on a byte boundary, so the decompressor can
            // produce the whole packet from that output alone.
            int length = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
            // Three leading filler bytes check that update honours its offset and length
            // arguments.
            byte[] framed = new byte[length + 3];
            System.arraycopy(buffer, 0, framed, 3, length);
            assertArrayEquals(packet, decompressor.update(framed, 3, length));
        }
    }

    @Test
    void rejectsAStreamWithoutZlibHeader() {
        // Passing true to the Deflater constructor gives raw deflate with no zlib header, which
        // the decompressor must refuse.
        Deflater raw = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        raw.setInput(text(100, 6));
        byte[] buffer = new byte[1000];
        int length = raw.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
        Compression decompressor = new ZlibCompression(false);
        assertThrows(RuntimeException.class, () -> decompressor.update(Arrays.copyOf(buffer, length)));
    }
}
