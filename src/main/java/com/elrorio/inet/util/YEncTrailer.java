package com.elrorio.inet.util;

/**
 * The trailer line of a yEnc block: the CRC32 of the whole file and of the part, -1 when absent.
 */
class YEncTrailer {
    private long crc = -1;
    private long pcrc = -1;

    void parseTrailer(char[] line) {
        crc = YEncUtil.longValue(line, YEncUtil.crcKey(), 16);
        // The part CRC key is the CRC key with 'p' in front; both values are hexadecimal.
        pcrc = YEncUtil.longValue(line, 'p' + YEncUtil.crcKey(), 16);
    }

    long getCRC() {
        return crc;
    }

    long getPCRC() {
        return pcrc;
    }
}
