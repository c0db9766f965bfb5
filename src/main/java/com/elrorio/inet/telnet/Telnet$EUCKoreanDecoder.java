/*
 * Turns a lead byte into text with the charset named by strings. When the lead byte marks a
 * two-byte character, one trailing byte is read from the stream so that both bytes decode
 * together.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder
{
    final Telnet owner;
    /**
     * A charset name built in the static block by XORing with a repeating five-value key.
     */
    private static final String strings;
    
    public Telnet$EUCKoreanDecoder(final Telnet telnet) {
        super(telnet);
        this.owner = telnet;
    }
    
    @Override
    public String getDecodedString(final byte[] array, final InputStream inputStream) {
        final int flag = Telnet.flag;
        byte[] bytes = null;
        try {
            // Masking gives the unsigned value, so the byte 0xB0 becomes 176 instead of -80.
            final int n = array[0] & 0xFF;
            int n2 = 161;
            // a lead byte in 161..254 starts a two-byte character
            check: {
                if (flag == 0) {
                    if (n < n2) {
                        break check;
                    }
                    n2 = 254;
                }
                // Example: lead 176 passes both checks and one more byte is read. Lead 65 leaves
                // at the first check, and 255 fails n <= 254, so both of those are decoded alone.
                if (n <= n2) {
                    bytes = this.getBytes(1, inputStream);
                }
            }
            if (flag == 0) {
                if (bytes == null) {
                    return new String(array, Telnet$EUCKoreanDecoder.strings);
                }
            }
            // The lead byte goes into the slot getBytes left free, so the array holds the lead
            // byte and then the trailing byte.
            bytes[0] = array[0];
            return new String(bytes, Telnet$EUCKoreanDecoder.strings);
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
                    n2 = 87;
                    break;
                }
                case 1: {
                    n2 = 72;
                    break;
                }
                case 2: {
                    n2 = 32;
                    break;
                }
                case 3: {
                    n2 = 35;
                    break;
                }
                default: {
                    n2 = 91;
                    break;
                }
            }
            charArray[i] = (char)(c ^ n2);
        }
        strings = new String(charArray).intern();
    }
}
