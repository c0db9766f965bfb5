package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between bytes and strings in a named charset, and simple string splitting.
 * An unknown charset name is reported as an {@link IllegalArgumentException}.
 */
public final class ByteDecoder {

    private ByteDecoder() {
    }

    /**
     * A null array throws NullPointerException.
     */
    public static String decode(byte[] data, String charset) {
        return decode(data, 0, data.length, charset);
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            // The checked charset error becomes unchecked and is kept as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] encode(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same as encode.
     */
    public static byte[] getBytes(String text, String charset) {
        return encode(text, charset);
    }

    /**
     * @return true if {@code text} is neither null nor empty
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Splits {@code text} at each occurrence of {@code separator}.
     *
     * @param keepEmpty whether empty pieces are returned
     */
    public static String[] split(String text, String separator, boolean keepEmpty) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        // An empty separator splits nothing, so the whole text is one piece.
        if (separator.length() > 0) {
            // split("a,,b", ",", false) gives ["a", "b"]; with keepEmpty it gives ["a", "", "b"].
            for (int end; (end = text.indexOf(separator, start)) != -1; start = end + separator.length()) {
                if (keepEmpty || end > start) {
                    pieces.add(text.substring(start, end));
                }
            }
        }
        // The tail is kept only when it is non-empty, unless keepEmpty is set: empty text gives []
        // or [""].
        if (keepEmpty || start < text.length()) {
            pieces.add(text.substring(start));
        }
        return pieces.toArray(new String[0]);
    }

    /**
     * Removes {@code prefix} and {@code suffix} from {@code text} where it begins and ends with them.
     */
    public static String unwrap(String text, String prefix, String suffix) {
        // The length check stops prefix and suffix from overlapping: unwrap("<", "<", "<") returns
        // "<".
        if (text.length() >= prefix.length() + suffix.length() && text.startsWith(prefix) && text.endsWith(suffix)) {
            return text.substring(prefix.length(), text.length() - suffix.length());
        }
        return text;
    }
}
