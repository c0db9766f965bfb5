/*
 * Growable byte array that collects appended bytes from arrays, strings, chars and other buffers,
 * then searches, slices and compares what it holds. Every append goes through append(byte[], int,
 * int), which calls expand to grow the backing array before copying. The count field marks the end
 * of valid data, and toByteArray, toString, equals and hashCode read only that filled prefix. The
 * other indexOf and contains overloads all delegate to indexOf(byte[], int) for searching.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteBuffer {

    private static final int DEFAULT_BUFFER_SIZE = 8096;

    private byte[] buffer;
    /**
     * Count of valid bytes at the front of buffer, which is also the index where the next appended
     * byte is written.
     */
    private int bytes;

    public ByteBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }

    public ByteBuffer(int capacity) {
        buffer = new byte[capacity];
        bytes = 0;
    }

    /**
     * Uses the given array itself as the full content, without copying it. Because the array is
     * already full, any non-empty append reallocates.
     */
    public ByteBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.bytes += buffer.length;
    }

    public void append(ByteBuffer buffer) {
        append(buffer.toByteArray());
    }

    public void append(byte[] data, int offset, int len) {
        if (data != null) {
            // Capacity is ensured before copying. Offset and len are used as given, so
            // out-of-range values show up as ArrayIndexOutOfBoundsException from the array reads.
            expand(bytes + len);
            for (int i = 0; i < len; i++) {
                this.buffer[bytes++] = data[offset + i];
            }
        }
    }

    public void append(byte[] data) {
        if (data != null) {
            append(data, 0, data.length);
        }
    }

    public void append(byte b) {
        byte[] data = new byte[1];
        data[0] = b;
        append(data, 0, data.length);
    }

    public void append(String str, String encoding) throws UnsupportedEncodingException {
        if (str == null) {
            return;
        }
        byte[] bytes;
        if (encoding != null) {
            bytes = str.getBytes(encoding);
        } else {
            bytes = str.getBytes(Charset.defaultCharset());
        }
        append(bytes);
    }

    public void append(char[] message) {
        for (int i = 0; i < message.length; i++) {
            append(message[i]);
        }
    }

    /**
     * The cast keeps only the low 8 bits, so 0xE9 is stored unchanged but 0x100 is stored as 0x00.
     */
    public void append(char c) {
        append((byte)c);
    }

    private void expand(int size) {
        if (size <= buffer.length) {
            return;
        }
        // Adds about 10% slack: a request for 9000 bytes allocates 9900. For a request of 5, 5 *
        // 1.1 truncates back to 5, so there is no slack.
        int targetSize = (int) (size * 1.1);
        byte[] newBuffer = new byte[targetSize];
        // Only the filled prefix is copied; bytes past the count are not carried over.
        System.arraycopy(buffer, 0, newBuffer, 0, bytes);
        buffer = newBuffer;
    }

    public byte[] toByteArray() {
        byte[] buffer = new byte[bytes];
        System.arraycopy(this.buffer, 0, buffer, 0, bytes);
        return buffer;
    }

    public String toString() {
        return new String(buffer, 0, bytes, Charset.defaultCharset());
    }

    public String toString(String encoding) throws UnsupportedEncodingException {
        return new String(buffer, 0, bytes, encoding);
    }

    public int length() {
        return bytes;
    }

    /**
     * Copies buffer[start, finish) into a new buffer. Any exception, such as a negative size or a
     * range past the array, returns an empty default-capacity buffer instead.
     */
    public ByteBuffer getBuffer(int start, int finish) {
        int size = finish - start;
        try {
            byte[] buffer = new byte[size];
            System.arraycopy(this.buffer, start, buffer, 0, size);
            return new ByteBuffer(buffer);
        } catch (Exception e) {
            return new ByteBuffer();
        }
    }

    public ByteBuffer getBuffer(int start) {
        return getBuffer(start, bytes);
    }

    public int indexOf(byte target, int fromIndex) {
        return indexOf(new byte[]{target}, fromIndex);
    }

    public int indexOf(byte target) {
        return indexOf(target, 0);
    }

    /**
     * Returns the start index of the first match at or after fromIndex, or -1. The state counter
     * counts matched delimiter bytes, and a mismatch after a partial match rewinds the scan.
     * Example: finding "aab" in "aaab" matches state 2 at i=2, rewinds i to 1, matches again
     * through i=3, and returns 3 - 3 + 1 = 1. An empty delim throws as soon as a byte is scanned.
     */
    public synchronized int indexOf(byte[] delim, int fromIndex) {
        int result = -1;
        int state = 0;

        for (int i = fromIndex; i < bytes; i++) {
            byte ch = buffer[i];
            byte delimCh = delim[state];

            if (delimCh == ch) {
                state++;
                if (state == delim.length) {
                    result = (i - delim.length) + 1;
                    break;
                }
            } else {
                if (state != 0) {
                    // start again one byte after where this partial match began
                    i -= state - 1;
                    ch = buffer[i];
                    state = 0;
                }

                delimCh = delim[state];
                if (delimCh == ch) {
                    state++;
                }

                // Needed for a one-byte delimiter that matches right after a reset.
                if (state == delim.length) {
                    result = (i - delim.length) + 1;
                    break;
                }
            }
        }

        return result;
    }

    public int indexOf(byte[] delims) {
        return indexOf(delims, 0);
    }

    public int indexOf(String delim, String encoding, int fromIndex) throws UnsupportedEncodingException {
        byte[] delimByteArray = delim.getBytes(encoding);
        return indexOf(delimByteArray, fromIndex);
    }

    /**
     * With all true, values must appear as one contiguous sequence. Otherwise the result is true
     * once any single byte of values is found, and false for an empty values array.
     */
    public boolean contains(byte[] values, boolean all) {
        boolean result = false;

        if (all) {
            result = indexOf(values) != -1;
        } else {
            for (int i = 0; i < values.length; i++) {
                result = indexOf(values[i]) != -1;
                if (result) {
                    break;
                }
            }
        }

        return result;
    }

    public boolean contains(byte[] values) {
        return contains(values, false);
    }

    public int indexOf(String delim, String encoding) throws UnsupportedEncodingException {
        return indexOf(delim, encoding, 0);
    }

    /**
     * Decodes the whole content before comparing, so the cost grows with the buffer length.
     */
    public boolean startsWith(String str, String encoding) throws UnsupportedEncodingException {
        return (toString(encoding)).startsWith(str);
    }

    public boolean endsWith(String str, String encoding) throws UnsupportedEncodingException {
        return (toString(encoding)).endsWith(str);
    }

    public boolean equals(String str, String encoding) throws UnsupportedEncodingException {
        return (toString(encoding)).equals(str);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ByteBuffer that = (ByteBuffer) object;

        // Compares only the filled prefixes, so differences in spare capacity do not affect
        // equality.
        return bytes == that.bytes && Arrays.equals(this.buffer, 0, bytes, that.buffer, 0, that.bytes);
    }

    public int hashCode() {
        // Consistent with equals, because both use only the filled bytes.
        return 31 * Arrays.hashCode(toByteArray()) + bytes;
    }

}
