package com.elrorio.util;

import java.util.Enumeration;

/**
 * Splits a {@link ByteBuffer} into tokens at a delimiter, as
 * {@link java.util.StringTokenizer} splits a string.
 */
public class ByteBufferTokenizer implements Enumeration {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean wholeDelimiter;
    private final boolean returnDelimiters;
    /**
     * Index of the next unread byte; tokens remain while it is below the buffer length.
     */
    private int position;

    /**
     * Splits at any one of the {@code delimiter} bytes.
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false, false);
    }

    /**
     * @param wholeDelimiter whether {@code delimiter} is one byte sequence rather than a set of single bytes
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean wholeDelimiter) {
        this(buffer, delimiter, wholeDelimiter, false);
    }

    /**
     * @param wholeDelimiter whether {@code delimiter} is one byte sequence rather than a set of single bytes
     * @param returnDelimiters whether each delimiter is returned as a token of its own
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean wholeDelimiter, boolean returnDelimiters) {
        Preconditions.checkNotNull(buffer);
        // An empty delimiter is rejected; a null one throws NullPointerException here.
        Preconditions.checkArgument(delimiter.length > 0, "");
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.wholeDelimiter = wholeDelimiter;
        this.returnDelimiters = returnDelimiters;
    }

    public boolean hasMoreElements() {
        return position < buffer.length();
    }

    public Object nextElement() {
        return nextBuffer();
    }

    public ByteBuffer nextToken() {
        return nextBuffer();
    }

    /**
     * @return the bytes up to the next delimiter, or to the end
     * @throws java.util.NoSuchElementException if no bytes are left
     */
    public ByteBuffer nextBuffer() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        int start = position;
        int end = findDelimiter(start);
        // The bytes one delimiter occupies: the whole sequence, or a single byte.
        int length = wholeDelimiter ? delimiter.length : 1;
        // With no delimiter left, the rest of the buffer is the last token.
        if (end == -1) {
            position = buffer.length();
            return buffer.getBuffer(start);
        }
        // A delimiter at the current position becomes a token of its own.
        if (returnDelimiters && end == start) {
            position = end + length;
            return buffer.getBuffer(start, position);
        }
        // Without returnDelimiters the delimiter is skipped; with it, the next call returns it.
        // Adjacent delimiters give an empty token with start equal to end, and a trailing
        // delimiter gives none.
        position = returnDelimiters ? end : end + length;
        return buffer.getBuffer(start, end);
    }

    private int findDelimiter(int from) {
        if (wholeDelimiter) {
            return buffer.indexOf(delimiter, from);
        }
        int found = -1;
        // Set mode takes the earliest position of any delimiter byte.
        for (byte b : delimiter) {
            int index = buffer.indexOf(b, from);
            if (index != -1 && (found == -1 || index < found)) {
                found = index;
            }
        }
        return found;
    }
}
