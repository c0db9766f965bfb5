package com.elrorio.inet.ssh.transport.compression.zlib;

import java.util.zip.Deflater;

/**
 * A zlib stream (RFC 1950) in the manner of zlib's z_stream: the caller sets the input and output
 * windows, then calls {@link #deflate} or {@link #inflate}, which move the windows on. Compression is
 * done by the JDK's {@link Deflater}; decompression by {@link ZlibInflater}, which reads the zlib
 * header and trailer and leaves the deflate data to {@link InfBlocks}.
 */
final class ZlibStream {

  /**
   * A window of 2^15 bytes, which is 32K.
   */
  private static final int MAX_WBITS = 15;

  private static final int Z_OK = 0;
  private static final int Z_STREAM_END = 1;
  private static final int Z_STREAM_ERROR = -2;
  private static final int Z_BUF_ERROR = -5;

  byte[] nextIn;
  int nextInIndex;
  int availIn;
  long totalIn;

  byte[] nextOut;
  int nextOutIndex;
  int availOut;
  long totalOut;

  String msg;

  // the inflate state
  ZlibInflater state;

  // Adler-32 value of the data seen so far
  long adler;

  final Adler checksum = new Adler();

  private Deflater deflater;

  int inflateInit() {
    state = new ZlibInflater();
    return state.inflateInit(this, MAX_WBITS);
  }

  int inflate(int flush) {
    if (state == null) {
      return Z_STREAM_ERROR;
    }
    return state.inflate(this, flush);
  }

  /**
   * @param level the compression level, -1 for the default
   */
  int deflateInit(int level) {
    // A second init ends the old deflater first so its native memory is released.
    if (deflater != null) {
      deflater.end();
    }
    deflater = new Deflater(level);
    return Z_OK;
  }

  /**
   * Compresses the input window into the output window. A partial or sync flush ends the output
   * on a byte boundary, so the peer can decompress all data given so far.
   */
  int deflate(int flush) {
    if (deflater == null || nextIn == null || nextOut == null) {
      return Z_STREAM_ERROR;
    }
    deflater.setInput(nextIn, nextInIndex, availIn);
    long readBefore = deflater.getBytesRead();
    int mode;
    switch (flush) {
      case ZlibInflater.NO_FLUSH:
        mode = Deflater.NO_FLUSH;
        break;
      case ZlibInflater.FULL_FLUSH:
        mode = Deflater.FULL_FLUSH;
        break;
      // FINISH marks the end of input and then drains with NO_FLUSH until the deflater is
      // finished.
      case ZlibInflater.FINISH:
        deflater.finish();
        mode = Deflater.NO_FLUSH;
        break;
      default:
        // Every other flush value, including a partial flush, becomes a sync flush.
        mode = Deflater.SYNC_FLUSH;
        break;
    }
    boolean progress = false;
    while (availOut > 0) {
      int space = availOut;
      int count = deflater.deflate(nextOut, nextOutIndex, availOut, mode);
      nextOutIndex += count;
      availOut -= count;
      totalOut += count;
      progress |= count > 0;
      // Less output than the space given means the deflater has nothing more for now. A full
      // window may hide more, so the loop goes on.
      if (count < space) {
        break;
      }
    }
    // The byte counts differ from the start of this call, so input from earlier calls is not
    // counted again.
    int consumed = (int) (deflater.getBytesRead() - readBefore);
    nextInIndex += consumed;
    availIn -= consumed;
    totalIn += consumed;
    adler = deflater.getAdler();
    if (deflater.finished()) {
      return Z_STREAM_END;
    }
    // Neither input consumed nor output produced gives Z_BUF_ERROR.
    return progress || consumed > 0 ? Z_OK : Z_BUF_ERROR;
  }

  /**
   * Adler-32 (RFC 1950, section 8.2) continued from a given value.
   */
  static final class Adler {

    /**
     * The largest prime below 65536.
     */
    private static final int BASE = 65521;

    /**
     * @return the checksum of the bytes continued from <code>adler</code>; 1, the initial value,
     * if <code>buffer</code> is null
     */
    long update(long adler, byte[] buffer, int index, int length) {
      if (buffer == null) {
        return 1L;
      }
      // s1 is the low 16 bits and s2 the high 16. Example: adler 1 followed by byte 0x61 gives s1
      // 0x62 and s2 0x62, so the result is 0x00620062.
      long s1 = adler & 0xffff;
      long s2 = (adler >>> 16) & 0xffff;
      for (int i = index; i < index + length; i++) {
        // Reducing after each byte keeps both sums below BASE.
        s1 = (s1 + (buffer[i] & 0xff)) % BASE;
        s2 = (s2 + s1) % BASE;
      }
      return (s2 << 16) | s1;
    }
  }
}
