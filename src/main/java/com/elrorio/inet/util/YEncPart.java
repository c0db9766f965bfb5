package com.elrorio.inet.util;

/**
 * The part line of a multi-part yEnc block: the first and last byte of the part, counted from 1.
 */
class YEncPart {
    private long begin = -1;
    private long end = -1;

    /**
     * Missing keys leave -1; malformed numbers throw NumberFormatException.
     */
    void parsePart(char[] line) {
        begin = YEncUtil.longValue(line, "begin=", 10);
        end = YEncUtil.longValue(line, "end=", 10);
    }

    long getBegin() {
        return begin;
    }

    long getEnd() {
        return end;
    }
}
