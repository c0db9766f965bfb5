/*
 * Turns a format name into a new Codec. The name is lower-cased and compared in turn with stored
 * names, returning Base64, QuotedPrintable or Uuencode on the first match. It returns null when
 * the name is null or nothing matches. Each call builds a fresh codec, so state such as Base64's
 * line length is not shared between callers.
 */
package com.elrorio.inet.util;

public class CodecFactory {
    /**
     * The names are held only in descrambled form; indexes 1, 2 and 0 pair with Base64,
     * QuotedPrintable and Uuencode in getCodec.
     */
    private static final String[] codecNames = new String[] {
        unscramble(""), unscramble(""), unscramble("")};
    
    private CodecFactory() {
    }
    
    public static Codec getCodec(String format) {
        int state = TimedSocket.state;
        String s = format;
    	if (state == 0) {
    	    if (s == null) {
    	        return null;
    	    }
    	    s = format.toLowerCase();
        }
        String formatLC = s;
        Codec codec = null;
        // Every comparison uses the lower-cased name, so the stored names must themselves be lower
        // case to ever match.
        boolean matches = formatLC.equals(codecNames[1]);
        if (state == 0) {
            if (matches) {
                codec = new Base64();
                return codec;
            }
            matches = formatLC.equals(codecNames[2]);
        }
        if (state == 0) {
            if (matches) {
                codec = new QuotedPrintable();
                return codec;
            }
            matches = formatLC.equals(codecNames[0]);
        }
        if (state == 0) {
            if (matches) {
                codec = new Uuencode();
                return codec;
            }
            matches = formatLC.equals("");
        }
        if (state == 0) {
            if (matches) {
                codec = new Base64();
                return codec;
            }
            matches = formatLC.equals("");
        }
        if (matches) {
            codec = new QuotedPrintable();
        }
        return codec;
    }

    /**
     * Undoes the stored form by XORing each character with a five-value key chosen by position,
     * and interns the result.
     */
    private static String unscramble(String text) {
        char[] rv = text.toCharArray();
        for (int i = 0; i < rv.length; i++)
            rv[i] ^= i % 5 == 0 ? 27 : i % 5 == 1 ? 27 : i % 5 == 2 ? 37 : i % 5 == 3 ? 77 : 4;
        return new String(rv).intern();
    }
}
