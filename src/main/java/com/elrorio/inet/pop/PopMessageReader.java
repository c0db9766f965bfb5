package com.elrorio.inet.pop;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Specialized input reader that passes message data on request and ends the
 * sequence as soon as the terminating pattern has been read. A doubled dot at
 * the start of a line is returned as a single dot.
 */
public class PopMessageReader extends InputStreamReader {

    private final static byte carriageReturn = 13;
    private final static byte lineFeed = 10;
    private final static byte dot = 46;
    private final static byte[] pattern = {};
    private int matchIndex = 0;
    private int lastRead = -1;
    private int previousChar = -1;
    private int charBeforePrevious = -1;
    private boolean lineEnded = false;

    /**
     * Constructs an <i>PopMessageReader</i> object with a underlying given
     * <i>InputStream</i>
     * 
     * @param input
     *            a source to be read from
     */
    public PopMessageReader(final InputStream input) {
        super(input);
    }

    @Override
    public int read(final char[] buffer, final int offset, final int len)
            throws IOException {
        int charsRead = 0;
        final boolean isDebug = PopException.errorCount != 0;
        for (int i = 0; i < len;) {
            lastRead = read();
            if (!isDebug) {
                if (lastRead != -1) {
                    charsRead++;
                    buffer[offset + i++] = (char)lastRead;
                } else if (charsRead != 0) {
                    break;
                } else
                    return -1;
            }
            if (isDebug)
                break;
        }
        return charsRead;
    }

    @Override
    public int read() throws IOException {
        final boolean isDebug = PopException.errorCount != 0;
        if (isDebug) {
            if (matchIndex == pattern.length)
                matchIndex++;
            lineEnded = false;
            charBeforePrevious = previousChar;
            previousChar = lastRead;
            return lastRead;
        }
        if (matchIndex == pattern.length)
            return -1;
        lastRead = super.read();
        if (pattern[matchIndex] == lastRead)
            matchIndex++;
        else {
            if (matchIndex != 0)
                matchIndex = 0;
            if (pattern[matchIndex] == lastRead)
                matchIndex++;
        }
        if (lastRead == '.') {
            if (previousChar == lineFeed
                    && charBeforePrevious == carriageReturn)
                lineEnded = true;
            else if (previousChar == dot && lineEnded) {
                /* skip the second dot of a doubled dot at line start */
                lineEnded = false;
                lastRead = read();
            } else
                lineEnded = false;
        } else
            lineEnded = false;
        charBeforePrevious = previousChar;
        previousChar = lastRead;
        return lastRead;
    }
}
