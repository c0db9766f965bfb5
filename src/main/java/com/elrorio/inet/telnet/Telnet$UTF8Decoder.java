/*
 * Reads the number of continuation bytes that the lead byte's high bits call for (three, two, one
 * or none) and decodes the whole sequence with the charset named by strings.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder
{
    final Telnet owner;
    /**
     * A charset name built in the static block by XORing with a repeating five-value key.
     */
    private static final String strings;
    
    public Telnet$UTF8Decoder(final Telnet telnet) {
        super(telnet);
        this.owner = telnet;
    }
    
    @Override
    public String getDecodedString(final byte[] array, final InputStream inputStream) {
        final int flag = Telnet.flag;
        byte[] bytes = null;
        try {
            // The checks run from the longest form down, because a 0xF0 lead would also match the
            // 0xE0 and 0xC0 masks.
            int n = array[0] & 0xF0;
            int n2 = 240;
            // the lead byte tells how many continuation bytes follow
            select: {
                if (flag == 0) {
                    if (n == n2) {
                        bytes = this.getBytes(3, inputStream);
                        break select;
                    }
                    n = array[0] & 0xE0;
                    n2 = 224;
                }
                if (flag == 0) {
                    // Example: 0xE4 masked with 0xF0 gives 0xE0, which fails the first test, but
                    // masked with 0xE0 it gives 0xE0, so two more bytes are read.
                    if (n == n2) {
                        bytes = this.getBytes(2, inputStream);
                        break select;
                    }
                    n = array[0] & 0xC0;
                    n2 = 192;
                }
                // Example: 0xC3 fails the first two tests and matches here. Bytes such as 0x41 or
                // 0x80 mask to 0x40 or 0x80 and are decoded alone.
                if (n == n2) {
                    bytes = this.getBytes(1, inputStream);
                }
            }
            if (flag == 0) {
                if (bytes == null) {
                    return new String(array, Telnet$UTF8Decoder.strings);
                }
            }
            // The lead byte fills slot 0, so the array holds the lead byte and then the
            // continuation bytes in stream order.
            bytes[0] = array[0];
            return new String(bytes, Telnet$UTF8Decoder.strings);
        }
        catch (Exception e) {
            return new String(array);
        }
    }
    
    static {
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final char c = charArray[i];
            int n2;
            switch (i % 5) {
                case 0: {
                    n2 = 113;
                    break;
                }
                case 1: {
                    n2 = 6;
                    break;
                }
                case 2: {
                    n2 = 59;
                    break;
                }
                case 3: {
                    n2 = 34;
                    break;
                }
                default: {
                    n2 = 111;
                    break;
                }
            }
            charArray[i] = (char)(c ^ n2);
        }
        strings = new String(charArray).intern();
    }
}
