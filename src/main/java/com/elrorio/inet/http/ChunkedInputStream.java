/*
 * Decodes a chunked transfer body from the wrapped stream. Whenever the current chunk is used up,
 * a read first parses a hexadecimal size line, then passes through at most the rest of that chunk.
 * A size of zero marks the last chunk, after which footer lines are collected at once. The footer
 * list becoming non-null is what makes isDone true and unlocks getFooter, getFooters and
 * getContentLength. The content length is the running sum of every chunk size parsed.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>ChunkedInputStream</b> decodes chunked HTTP responses.
 */
class ChunkedInputStream extends FilterInputStream {

    /**
     * Same object as the inherited in field, kept with its concrete type so readLine can pull
     * single bytes.
     */
    private DataInputStream m_dis;

    /**
     * One-byte scratch array so read() can reuse the array path and its chunk bookkeeping.
     */
    private byte[] m_bData = new byte[1];

    /**
     * Bytes left in the current chunk; zero means the next read must parse a size line before any
     * data.
     */
    private int m_iChunkRemaining = 0;
    /**
     * Sum of all chunk sizes parsed so far, e.g. sizes 1a and 10 give 26 + 16 = 42.
     */
    private int m_iContentLength;

    /**
     * Stays null until the zero-size chunk is reached; footer names and values share indexes.
     */
    private Vector m_vFooterNames = null;
    private Vector m_vFooterValues = null;

    private static final String[] strings;

    private static final String lineTerminator;

    static {
        // strings[0] is the message for an unparseable size line and strings[1] the line
        // terminator readLine matches.
        strings = new String[] {
            decode(""),
            decode("")
        };
        lineTerminator = new String(strings[1]);
    }

    /**
     * XORs each char with a key that cycles every five positions, e.g. index 7 uses key 90 because
     * 7 % 5 is 2.
     */
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a new input stream.
     *
     * @param in the input stream
     */
    public ChunkedInputStream(InputStream in) {
        // Wraps the stream and casts this.in back, so m_dis and the inherited field are one
        // object.
        super( new DataInputStream(in) );
        m_dis = (DataInputStream)this.in;
        m_iContentLength = 0;
    }

    public int read() throws IOException {

        int iRead = read(m_bData, 0, 1);

        if (iRead == -1) {
            return iRead;
        }

        // Masks the signed byte to 0..255 so a data byte of 0xFF is not mistaken for the -1 end
        // marker.
        return m_bData[0] & 0xFF;
    }

    public int read(byte[] b, int offset, int len) throws IOException {
        if (m_iChunkRemaining == 0) {
            // After the final chunk, no further bytes are taken from the underlying stream.
            if (isDone()) {
                return -1;
            }

            readChunkSize();

            // A zero size means the final chunk, whose footers readChunkSize has already consumed.
            if (m_iChunkRemaining == 0) {
                return -1;
            }

            // Clamps the request so a read never runs into the next size line, e.g. 10 bytes left
            // and len 4096 reads 10.
            len = Math.min(m_iChunkRemaining, len);
        } else {
            len = Math.min(m_iChunkRemaining, len);
        }

        int iRead = m_dis.read(b, offset, len);

        // Only real data reduces the count; a -1 leaves it unchanged and is passed to the caller.
        if (iRead != -1) {
            m_iChunkRemaining = m_iChunkRemaining - iRead;
        }

        return iRead;
    }

    private void readChunkSize() throws IOException {
        String sValue = readLine();

        // Blank lines are skipped so the size comes from the first non-empty line; end of stream
        // before one raises EOFException.
        while (sValue != null && sValue.length() == 0) {
            sValue = readLine();
        }

        if (sValue == null) {
            throw new EOFException();
        }

        sValue = sValue.trim();


        try {
            // Parse hex number

            m_iChunkRemaining = Integer.parseInt(sValue, 16);
        } catch (NumberFormatException nfe) {
            throw new IOException(strings[0]);
        }

        // Added before the zero check, so the total is complete by the time isDone turns true.
        m_iContentLength = m_iContentLength + m_iChunkRemaining;

        if (m_iChunkRemaining == 0) {
            readFooters();
        }
    }

    /**
     * Reads lines until a blank line or end of stream. Lines without a colon are ignored, names
     * are lowercased and trimmed, and values are trimmed. Duplicate names are all kept.
     */
    private void readFooters() throws IOException {
        m_vFooterNames = new Vector();
        m_vFooterValues = new Vector();

        while (true) {
            String sLine = readLine();

            if (sLine == null || sLine.length() == 0) {
                break;
            }

            int iColon = sLine.indexOf(':');

            if (iColon == -1) {
                continue;
            }

            String sName = sLine.substring(0, iColon);
            sName = sName.toLowerCase().trim();

            String sValue = sLine.substring(iColon + 1).trim();

            m_vFooterNames.addElement(sName.toLowerCase());
            m_vFooterValues.addElement(sValue);
        }
    }

    /**
     * Returns the specified HTTP response footer.
     *
     * @param sFooterName the footer name
     *
     * @return the footer value
     */
    public String getFooter(String sFooterName) {
        if (!isDone()) {
            return null;
        }

        // Lookup is lowercased to match stored names; with duplicate names the first footer wins.
        int iIndex = m_vFooterNames.indexOf(sFooterName.toLowerCase());

        if (iIndex == -1) {
            return null;
        }

        return (String)m_vFooterValues.elementAt(iIndex);
    }

    /**
     * Returns the HTTP response footer list.
     *
     * @return the footer list
     */
    public Enumeration getFooters() {
        if (!isDone()) {
            return null;
        }

        return m_vFooterNames.elements();
    }

    /**
     * Returns the content length.
     *
     * @return the content length
     */
    public int getContentLength() {
        if (!isDone()) {
            return -1;
        }

        return m_iContentLength;
    }

    /**
     * Returns <code>true</code> if the stream has been completely read.
     *
     * @return <code>true</code> if the stream has been completely read
     */
    public boolean isDone() {

        // The footers are read once the last chunk is reached,
        // so the footer list is no longer null from then on.

        return (m_vFooterNames != null);

    }

    /**
     * Matches the terminator char by char. A partial match broken by another char is put back into
     * the text before that char. End of stream returns null only if nothing was read; otherwise
     * the text so far is returned, and a trailing partial terminator is dropped.
     */
    private String readLine() throws IOException {
        StringBuffer sbBuffer = new StringBuffer();

        int iCharPos = 0;

        while (iCharPos != lineTerminator.length()) {
            int iChar = m_dis.read();

            if (iChar == -1) {
                if (iCharPos == 0 && sbBuffer.length() == 0) {
                    return null;
                }

                break;
            }

            char cChar = (char)iChar;

            if (cChar == lineTerminator.charAt(iCharPos)) {
                ++iCharPos;
                continue;
            }

            if (iCharPos > 0) {
                sbBuffer.append( lineTerminator.substring(0, iCharPos) );
                iCharPos = 0;
            }

            sbBuffer.append(cChar);
        }

        return sbBuffer.toString();
    }
}
