package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads sequences of bytes from a wrapped <code>InputStream</code>,
 * interpreting them as lines of text.  A line ends with the delimiter,
 * which defaults to a carriage return followed by a line feed.  If the
 * delimiter is not reached before the end of stream, the read terminates
 * and returns as normal.  Once the end of stream has been reached, null
 * is returned.  {@link #hasDelimiter()} indicates whether the delimiter
 * was found during the last read.
 * @see InputStream
 */
public class LineReader extends FilterInputStream {

    private char[] delim = {'\r', '\n'};
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    /**
     * Create a new LineReader that filters data from given Inputstream, and uses
     * the end of line as the record delimiter.
     * @param in the InputStream to read
     */
    public LineReader(InputStream in) {
        super(in);
    }

    /**
     * Create a new LineReader that filters data from given Inputstream, and uses
     * the given char array as the delimiter.
     * @param in the InputStream to read
     * @param delim the record delimiter
     */
    public LineReader(InputStream in, char[] delim) {
        this(in);
        this.delim = delim;
    }

    /**
     * Check if the last record ends with the delimiter.
     * @return true if the last record ends with the delimiter, false otherwise
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    /**
     * Read a record from the wrapped stream.
     * @param encoding the encoding to apply to the result
     * @return the record, or null if the end of stream has been reached
     * @throws IOException if a problem occurs while reading the stream
     * @throws UnsupportedEncodingException if the encoding is unrecognized
     */
    public String readLine(String encoding) throws IOException {
        hasDelimiter = false;
        ByteBuffer buffer = new ByteBuffer();

        if (endOfStream) {
            return null;
        }

        int readCh = 0;
        int delimState = 0;

        while (!endOfStream && readCh != -1 && delimState != delim.length) {
            readCh = in.read();

            if (readCh == -1) {
                endOfStream = true;
                if (buffer.length() == 0) {
                    return null;
                }
                break;
            } else {
                buffer.append((byte) readCh);
            }

            if (delim[delimState] == readCh) {
                delimState++;
            } else {
                if (delimState != 0) {
                    delimState = 0;
                }
                if (delim[delimState] == readCh) {
                    delimState++;
                }
            }

            hasDelimiter = delimState == delim.length;
        }

        byte[] bytes;

        if (hasDelimiter) {
            int length;
            if (endOfStream) {
                if (buffer.length() == delim.length) {
                    return null;
                } else {
                    length = buffer.length() - delim.length;
                    bytes = new byte[length];
                }
            } else {
                bytes = new byte[buffer.length() - delim.length];
            }
        } else {
            bytes = new byte[buffer.length()];
        }

        System.arraycopy(buffer.toByteArray(), 0, bytes, 0, bytes.length);

        if (encoding != null) {
            return new String(bytes, encoding);
        } else {
            return new String(bytes, Charset.defaultCharset());
        }
    }

    /**
     * Read a record from the wrapped stream using the default charset.
     * @return the record, or null if the end of stream has been reached
     * @throws IOException if a problem occurs while reading
     */
    public String readLine() throws IOException {
        return readLine(null);
    }

}
