package com.elrorio.inet.util;

/**
 * The header line of a yEnc block: line length, size and file name.
 */
class YEncHeader {
    /**
     * -1 marks a key missing from the line.
     */
    private long lines = -1;
    private long size = -1;
    private String fileName;

    /**
     * Line and size are decimal; a malformed number throws NumberFormatException.
     */
    void parseHeader(char[] line) {
        lines = YEncUtil.longValue(line, YEncUtil.lineKey(), 10);
        size = YEncUtil.longValue(line, YEncUtil.sizeKey(), 10);
        fileName = YEncUtil.value(line, YEncUtil.nameKey());
    }

    long getLines() {
        return lines;
    }

    long getSize() {
        return size;
    }

    String getFileName() {
        return fileName;
    }
}
