package com.elrorio.inet.util;

/**
 * yEnc character rules and keyword line parsing for {@link YEnc}. Keywords and keys are taken from
 * the constants of {@link YEnc}.
 */
class YEncUtil {

    private YEncUtil() {
    }

    /**
     * Returns the keyword that starts a marker constant: its text up to the first space.
     */
    static String keyword(String marker) {
        int space = marker.indexOf(' ');
        // A marker without a space is its own keyword.
        return space == -1 ? marker : marker.substring(0, space);
    }

    static String headerKeyword() {
        return keyword(YEnc.lookupStrings[5]);
    }

    static String trailerKeyword() {
        return keyword(YEnc.lookupStrings[6]);
    }

    static String lineKey() {
        // The line key is whatever follows the header keyword, trimmed.
        return YEnc.lookupStrings[5].substring(headerKeyword().length()).trim();
    }

    static String sizeKey() {
        return YEnc.lookupStrings[1].trim();
    }

    static String crcKey() {
        return YEnc.lookupStrings[2].trim();
    }

    static String nameKey() {
        return YEnc.lookupStrings[3].trim();
    }

    static boolean isHeader(char[] line) {
        return new String(line).startsWith(headerKeyword());
    }

    static boolean isTrailer(char[] line) {
        return new String(line).startsWith(trailerKeyword());
    }

    /**
     * A part line is a keyword line, starting with the prefix that header and trailer keywords share,
     * that is neither header nor trailer.
     */
    static boolean isPart(char[] line) {
        String header = headerKeyword();
        String trailer = trailerKeyword();
        // The length of the prefix both keywords share: for "abc" and "abd" it is 2, giving "ab".
        int common = 0;
        while (common < header.length() && common < trailer.length()
                && header.charAt(common) == trailer.charAt(common)) {
            ++common;
        }
        return new String(line).startsWith(header.substring(0, common)) && !isHeader(line) && !isTrailer(line);
    }

    static char yEncode(char c) {
        // Adds 42 modulo 256: 65 encodes to 107, and 214 wraps to 0.
        return (char) ((c + 42) & 0xff);
    }

    static int yDecode(char c) {
        // Inverse of yEncode: 107 decodes to 65, and 0 to 214.
        return (c - 42) & 0xff;
    }

    /**
     * Whether an encoded character must be escaped: NUL, LF, CR and the escape character itself always;
     * TAB and space at the start or end of a line; a dot at the start of a line.
     */
    static boolean yShouldEscape(char c, int column, int maxLineLength) {
        switch (c) {
            case 0:
            case '\n':
            case '\r':
            case '=':
                return true;
            case '\t':
            case ' ':
                // column >= maxLineLength - 1 catches the last column of a line.
                return column == 0 || column >= maxLineLength - 1;
            case '.':
                return column == 0;
            default:
                return false;
        }
    }

    static char yEscape(char c) {
        // Adds 64 modulo 256 to an escaped character: 0 becomes 64, 10 becomes 74.
        return (char) ((c + 64) & 0xff);
    }

    /**
     * Returns the value of <code>key</code> in a keyword line, or null. The name key takes the rest of
     * the line; other values end at the next space.
     */
    static String value(char[] line, String key) {
        String s = new String(line);
        String nameKey = nameKey();
        // The name value runs to the end of the line, so other keys are searched only before it,
        // and a file name that contains a key is not mistaken for one.
        int nameAt = s.indexOf(' ' + nameKey);
        if (key.equals(nameKey)) {
            return nameAt == -1 ? null : s.substring(nameAt + 1 + nameKey.length());
        }
        int limit = nameAt == -1 ? s.length() : nameAt;
        // The leading space lets a key match only at the start of a word.
        int at = s.indexOf(' ' + key);
        if (at == -1 || at >= limit) {
            return null;
        }
        int start = at + 1 + key.length();
        int end = s.indexOf(' ', start);
        if (end == -1 || end > limit) {
            end = limit;
        }
        return s.substring(start, end).trim();
    }

    static long longValue(char[] line, String key, int radix) {
        String v = value(line, key);
        // -1 for a missing key; a malformed value throws NumberFormatException.
        return v == null ? -1 : Long.parseLong(v, radix);
    }
}
