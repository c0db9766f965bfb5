/*
 * Converts binary data to and from yEnc text, and keeps the header, part and trailer fields parsed
 * by the latest decode so the getters can report them. decode splits the input into lines with
 * splitLines and parses header, part and trailer lines through the YEnc helper classes. It decodes
 * the data lines between header and trailer into a buffer sized by allocationSize, then checks the
 * CRC32 values and the length. encode writes an opening line, the escaped data wrapped at
 * maxLineLength, and a closing line with size and CRC. Every getter reads fields that decode
 * overwrites, so a decode call must come first.
 */
package com.elrorio.inet.util;

import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;

public class YEnc implements Codec {

    // fields
    private YEncHeader header;
    /**
     * Like header, trailer and part hold only what the most recent decode parsed; decode resets
     * all three to null before it starts.
     */
    private YEncTrailer trailer;
    private YEncPart part;
    /**
     * Column at which encode breaks a line; 128 unless set by the constructor or setMaxLineLength.
     */
    private int maxLineLength = 128;
    /**
     * Eleven text pieces; encode joins indexes 0 to 6 around the values it writes, and decode uses
     * indexes 7 to 10 as exception messages.
     */
    static final String[] lookupStrings;

    // Lifecycle
    static {
        // Each entry is rebuilt by XORing every char with a key that repeats every five positions,
        // then interned.
        String[] b = new String[11];
        char[] chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[0] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[1] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[2] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[3] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[4] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[5] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[6] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[7] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[8] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[9] = new String(chars).intern();
        chars = "".toCharArray();
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (((i % 5) == 0) ? 0x76 :
                        (((i % 5) == 1) ? 0x48 :
                        (((i % 5) == 2) ? 0x62 :
                        (((i % 5) == 3) ? 0x7e : 0x39))));
        }
        b[10] = new String(chars).intern();
        lookupStrings = b;
    }

    public YEnc() {
    }

    /**
     * Sets only the wrap column; the value is not checked.
     */
    public YEnc(int line) {
        maxLineLength = line;
    }

    /**
     * Decode YEnc binary data
     */
    public byte[] decode(char[] data) throws Exception {
        header = null;
        trailer = null;
        part = null;

        // Stays empty until a header or part line is seen, so data lines that come before one are
        // never stored.
        byte[] decoded = new byte[0];
        int decodedLength = 0;
        CRC32 crc = new CRC32();
        CRC32 pcrc = new CRC32();
        Vector split = splitLines(data);
        header = null;
        trailer = null;
        part = null;
        for(int i = 0, slen = split.size(); i < slen;) {
            char[] line = ((char[])split.elementAt(i));
            if(YEncUtil.isHeader(line)) {
                header = new YEncHeader();
                header.parseHeader(line);
                // The declared size is capped by the input length, because each decoded byte
                // consumes at least one input char; a header declaring 5000 bytes on a 3000-char
                // input gets a 3000-byte buffer.
                decoded = new byte[allocationSize(header.getSize(), data.length)];
            } else if(YEncUtil.isTrailer(line)) {
                trailer = new YEncTrailer();
                trailer.parseTrailer(line);
            } else if(YEncUtil.isPart(line)) {
                part = new YEncPart();
                part.parsePart(line);
                // A part line replaces the buffer with one sized for its inclusive range, so begin
                // 1 and end 500 gives 500 bytes.
                decoded = new byte[allocationSize((part.getEnd() - part.getBegin()) + 1, data.length)];
            } else if(header != null && trailer == null) {
                // data line between header and trailer
                for(int j = 0, e = line.length; j < e;) {
                    // An '=' as the last char of a line has no escaped char after it, so decode
                    // fails with the message at index 7.
                    if(line[j] == '=') {
                        if(j == line.length - 1) {
                            throw new Exception(lookupStrings[7]);
                        }
                        // The index ++j is evaluated before the right side, so this reads the char
                        // after '=', shifts it down by 64 and writes it back in place; 'J' (74)
                        // becomes 10, and the normal decode step below then runs on it.
                        line[++j] = (char)((line[j] - 64) % 255);
                    }
                    int c = YEncUtil.yDecode(line[j]);
                    // Fails rather than writing past the buffer when the data lines hold more
                    // bytes than declared.
                    if(decodedLength >= decoded.length) {
                        throw new Exception("Decoded data exceeds declared yEnc size");
                    }
                    decoded[decodedLength++] = (byte)c;
                    // addition CRC32
                    crc.update(c);
                    pcrc.update(c);
                    ++j;
                }
            }
            i += 1;
        }
        if(trailer != null) {
            // the trailer's whole-file CRC only describes the data of a single-part post
            if(part == null && trailer.getCRC() != -1 && trailer.getCRC() != crc.getValue()) {
                throw new Exception(lookupStrings[10]);
            }
            if(trailer.getPCRC() != -1 && trailer.getPCRC() != pcrc.getValue()) {
                throw new Exception(lookupStrings[9]);
            }
        }
        // The CRC checks run first, so a missing header is reported only when they pass.
        if(header == null) {
            throw new Exception(lookupStrings[8]);
        }
        // With the buffer sized from the declared size, too few data bytes end in an error instead
        // of returning zero-filled bytes.
        if(decodedLength < decoded.length) {
            throw new Exception("Decoded data is shorter than declared yEnc size");
        }
        return decoded;
    }

    public char[] encode(byte[] data) {
        return encode(data, lookupStrings[0]);
    }

    /**
     * Encode binary data with YEnc algorithm
     */
    public char[] encode(byte[] data, String file) {
        boolean isesc;
        CRC32 crc = new CRC32();
        CRC32 pcrc = new CRC32();
        StringBuffer sb = new StringBuffer();
        // A null or empty name falls back to index 0, the same name the one-argument encode uses.
        if(file == null || file.length() == 0) {
            file = lookupStrings[0];
        }
        sb.append(lookupStrings[5] + maxLineLength + lookupStrings[1] + data.length + lookupStrings[3] + file + lookupStrings[4]);
        int ln = 0;
        for(int i = 0; i < data.length;) {
            // The CRC covers the raw input bytes, not the encoded chars.
            crc.update(data[i]);
            char c = (char)data[i];
            c = YEncUtil.yEncode(c);
            isesc = YEncUtil.yShouldEscape(c, ln, maxLineLength);
            if(!isesc) {
                sb.append(c);
            } else {
                sb.append("");
                sb.append(YEncUtil.yEscape(c));
                // An escaped char counts as two columns, so with the default 128 an escape written
                // at column 127 takes ln from 126 to 128 and forces a break.
                ln += 1;
            }
            ln += 1;
            // The check runs after each char is written, so a line can hold exactly maxLineLength
            // columns before the break.
            if(ln >= maxLineLength) {
                sb.append(lookupStrings[4]);
                ln = 0;
            }
            ++i;
        }
        sb.append(lookupStrings[4]);
        // The closing line carries the byte count and the CRC in lowercase hex without leading
        // zeros.
        String fill = lookupStrings[6] + data.length + lookupStrings[2] + Long.toHexString(crc.getValue());
        sb.append(fill);
        char[] work = new char[sb.length()];
        sb.getChars(0, sb.length(), work, 0);
        return work;
    }

    /**
     * Size of the output buffer for a declared yEnc size, limited by the input length
     */
    private static int allocationSize(long size, int limit) throws Exception {
        // A negative declared size is refused before the cast; anything larger than limit is
        // clamped, so the int cast cannot overflow.
        if(size < 0) {
            throw new Exception("Invalid yEnc size: " + size);
        }
        return (int)Math.min(size, (long)limit);
    }

    /**
     * Split text lines into array
     */
    private Vector splitLines(char[] data) {
        // Lines longer than 1024 chars are split into 1024-char pieces; 1030 chars with no newline
        // give one 1024-char line and one 6-char line.
        char[] buf = new char[1024];
        int ln = 0;
        Vector v = new Vector();
        for(int i = 0, e = data.length; i < e;) {
            if(data[i] == 13) {
                // carriage returns are skipped
            } else if(data[i] == '\n') {
                // A newline copies only the filled part of buf, so an empty line becomes a
                // zero-length array and buf can be reused.
                char[] aux = new char[ln];
                for(int j = 0; j < aux.length; ++j) {
                    aux[j] = buf[j];
                }
                v.add(aux);
                ln = 0;
            } else if(ln < 1024) {
                buf[ln++] = data[i];
            } else {
                // full buffer is stored as its own line; the current char starts the next one
                v.add(buf);
                buf = new char[1024];
                buf[0] = data[i];
                ln = 1;
            }
            ++i;
        }
        // Text after the last newline is kept as a final line; a trailing newline adds no extra
        // empty line.
        if(ln > 0) {
            v.add(Arrays.copyOf(buf, ln));
        }
        return v;
    }

    /**
     * Get maximum line length
     */
    public int getMaxLineLength() {
        return maxLineLength;
    }

    /**
     * Set maximum line length
     */
    public void setMaxLineLength(int max) {
        maxLineLength = max;
    }

    /**
     * Get begin byte number
     */
    public long getBegin() {
        // part is null unless the last decode saw a part line, in which case this throws
        // NullPointerException.
        return part.getBegin();
    }

    /**
     * Get end byte number 
     */
    public long getEnd() {
        return part.getEnd();
    }

    /**
     * Get line length
     */
    public long getLineLength() {
        // Returns the header's lines value from the last decode; throws NullPointerException if no
        // decode has run.
        return header.getLines();
    }

    /**
     * Get file name
     */
    public String getFileName() {
        return header.getFileName();
    }

    /**
     * Get file size
     */
    public long getSize() {
        // This is the size declared in the header, not the number of bytes decode returned.
        return header.getSize();
    }
}
