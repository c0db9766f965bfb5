package com.elrorio.util;

/**
 * A <code>ByteFormatter</code> implements {@link ByteStringCodec} to prepare
 * an array of bytes to render readable, and to parse the result such that
 * each two hex characters represents an encoded byte value.  Typically,
 * a separator string is put between each hex pair.
 */
public final class ByteFormatter implements ByteStringCodec {
    public static final String DEFAULT_SEPARATOR = ":";

    private final String separator;

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        return toHexString(bytes, offset, length, DEFAULT_SEPARATOR);
    }

    public static String toHexString(byte[] bytes, String separator) {
        return toHexString(bytes, 0, bytes.length, separator);
    }

    public static String toHexString(byte[] bytes, int offset, int length, String separator) {
        return new ByteFormatter(separator).formatRange(bytes, offset, length);
    }

    public static byte[] fromHexString(String bytes) {
        return fromHexString(bytes, DEFAULT_SEPARATOR);
    }

    public static byte[] fromHexString(String bytes, String separator) {
        return new ByteFormatter(separator).parse(bytes);
    }

    /**
     * Constructs a new instance using the given <code>separator</code>
     * to parse or construct byte strings.
     *
     * @param separator token defining separation between bytes in a byte string
     */
    public ByteFormatter(String separator) {
        Preconditions.checkNotNull(separator);
        this.separator = separator;
    }

    /**
     * Constructs a new instance using {@link #DEFAULT_SEPARATOR} to parse or
     * construct byte strings.
     */
    public ByteFormatter() {
        this(DEFAULT_SEPARATOR);
    }

    public String format(byte[] bytes) {
        return formatRange(bytes, 0, bytes.length);
    }

    public String formatRange(byte[] bytes, int offset, int length) {
        Preconditions.checkRange(bytes, offset, length);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            int value = bytes[offset + i] & 0xff;
            buffer.append(value <= 0x0f ? "0" : "");
            buffer.append(Integer.toHexString((bytes[offset + i]) & 0xff));
        }
        return buffer.toString();
    }

    public byte[] parse(String bytes) {
        Preconditions.checkNotNull(bytes);
        if (separator.length() == 0) {
            return parseUnseparated(bytes);
        }
        String[] chunks = ByteDecoder.split(bytes, separator, false);
        byte[] result = new byte[chunks.length];
        for (int i = 0; i < chunks.length; i++) {
            result[i] = (byte) Integer.parseInt(chunks[i], 16);
        }
        return result;
    }

    private byte[] parseUnseparated(String bytes) {
        byte[] result = new byte[bytes.length() / 2];
        for (int i = 0, j = 0; i < bytes.length(); j++, i += 2) {
            int end = i + 2 > bytes.length() ? bytes.length() : i + 2;
            result[j] = (byte) Integer.parseInt(bytes.substring(i, end), 16);
        }
        return result;
    }

}
