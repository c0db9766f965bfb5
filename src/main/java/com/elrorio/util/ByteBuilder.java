/*
 * Accumulates bytes in a growable backing array whose first size bytes are the content and whose
 * rest is spare room. The appending, inserting and writing methods grow the array through
 * ensureCapacity, which allocates a larger array, copies the live bytes and swaps it in, so an
 * array taken from getBuffer is left behind by later growth. Search and compare methods look only
 * at the first size bytes, while copyRange and the decode methods read the backing array at the
 * offsets they are given.
 */
package com.elrorio.util;

/**
 * ByteBuilder is used to construct byte arrays.
 * <i>This class is not thread-safe.</i>.
 */
public class ByteBuilder {

    private byte[] buffer;
    /**
     * Count of valid bytes at the front of buffer; lowering it with setLength, setSize or clear
     * leaves the old bytes in the array.
     */
    private int size;

    public ByteBuilder(int capacity) {
        buffer = new byte[capacity];
        size = 0;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getSize() {
        return size;
    }

    public int getCapacity() {
        return buffer.length;
    }

    /**
     * Grows only when length exceeds capacity, asking for length minus size, so capacity 10, size
     * 4 and setLength(20) asks for 16 more and reallocates to 30; a smaller length just moves
     * size.
     */
    public void setLength(int length) {
        if (buffer.length < length) {
            int delta = length - size;
            ensureCapacity(delta);
        }
        size = length;
    }

    public int remaining() {
        return buffer.length - size;
    }

    public void ensureCapacity(int additional) {
        // Reallocates when free space is not strictly larger than the request, to 1.5 times
        // capacity plus the shortfall, truncated; capacity 10, size 10 and additional 1 gives (10
        // + 1) * 1.5 = 16.
        if (remaining() <= additional) {
            int minCapacity = (int)((buffer.length + (additional - remaining())) * 1.5);
            byte[] newbuf = new byte[minCapacity];
            System.arraycopy(buffer, 0, newbuf, 0, size);
            buffer = newbuf;
        }
    }

    public void append(byte value) {
        ensureCapacity(1);
        buffer[size] = value;
        size += 1;
    }

    public void append(byte[] bytes, int index, int count) {
        ensureCapacity(count);
        System.arraycopy(bytes, index, buffer, size, count);
        size += count;
    }

    public void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    public void insert(int offset, byte[] bytes, int index, int count) {
        int absOffset = offset + count;
        // Reduces to count; the tail from offset is shifted right by count before the new bytes
        // are copied in, and arraycopy handles the overlapping move.
        int delta = offset + (count + (size - offset)) - size;
        ensureCapacity(delta);
        System.arraycopy(buffer, offset, buffer, absOffset, size - offset);
        System.arraycopy(bytes, index, buffer, offset, count);
        size += count;
    }

    public byte byteAt(int offset) {
        return buffer[offset];
    }

    public void setAt(byte value, int offset) {
        // An offset at or beyond size does not place the value at offset; it is appended at
        // position size.
        if (offset < size) {
            buffer[offset] = value;
        } else {
            append(value);
        }
    }

    public void writeAt(byte[] data, int dataOffset, int dataLength, int offset) {
        // Sets size to offset plus dataLength even when that shrinks it, so with size 10, writing
        // 3 bytes at offset 2 leaves size 5.
        int extraLength = dataLength - (size - offset);
        if (extraLength > 0) {
            ensureCapacity(extraLength);
        }
        System.arraycopy(data, dataOffset, buffer, offset, dataLength);
        size = offset + dataLength;
    }

    public boolean startsWith(byte[] bytes) {
        if (getSize() < bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != byteAt(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean endsWith(byte[] bytes) {
        if (getSize() < bytes.length) {
            return false;
        }
        int pos = getSize() - bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != byteAt(pos++)) {
                return false;
            }
        }
        return true;
    }

    public int indexOf(byte value) {
        for (int i = 0; i < size; i++) {
            if (value == buffer[i]) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(byte value) {
        for (int i = size - 1; i >= 0; i--) {
            if (value == buffer[i]) {
                return i;
            }
        }
        return -1;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void removeRange(int start, int end) {
        System.arraycopy(buffer, end, buffer, start, size - end);
        size -= (end - start);
    }

    public void reverse() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            byte c = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = c;
        }
    }

    public void clear() {
        size = 0;
    }

    public byte[] copyRange(int offset, int length) {
        byte[] newbuf = new byte[length];
        System.arraycopy(buffer, offset, newbuf, 0, newbuf.length);
        return newbuf;
    }

    public byte[] toArray() {
        return copyRange(0, size);
    }

    public String decode(int offset, int count, String encoding) {
        return ByteDecoder.decode(buffer, offset, count, encoding);
    }

    public String decode(int offset, String encoding) {
        return decode(offset, getSize() - offset, encoding);
    }

    public String decode(String encoding) {
        return decode(0, getSize(), encoding);
    }
}
