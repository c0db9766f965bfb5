package com.elrorio.inet.ssh.transport.compression.zlib;

import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decompresses the deflate blocks (RFC 1951) of a zlib stream with the JDK's raw {@link Inflater},
 * keeping the Adler-32 check of the output for {@link ZlibInflater}.
 */
final class InfBlocks {

  private static final int Z_OK = 0;
  private static final int Z_STREAM_END = 1;
  private static final int Z_DATA_ERROR = -3;

  // the sync flush marker: an empty stored block's LEN and NLEN
  private static final int SYNC_MARKER = 0x0000ffff;

  private final Object checkfn;
  /**
   * Raw mode: the zlib header and trailer are handled by ZlibInflater, not by this inflater.
   */
  private final Inflater inflater = new Inflater(true);
  private final Adler32 check = new Adler32();
  /**
   * Holds the last four input bytes consumed. It starts at -1, so it cannot match SYNC_MARKER
   * before four bytes have been seen.
   */
  private int lastBytes = -1;

  /**
   * @param checkfn the owner that checks the output, or null for a stream without zlib wrapper
   * @param windowSize the LZ77 window size; the JDK's inflater keeps its own 32K window
   */
  InfBlocks(ZlibStream stream, Object checkfn, int windowSize) {
    this.checkfn = checkfn;
    reset(stream, null);
  }

  /**
   * Starts a new deflate stream; stores the check value of the output so far in <code>c[0]</code>.
   */
  void reset(ZlibStream stream, long[] c) {
    if (c != null) {
      // Read before the check is reset, so the caller gets the finished stream's value.
      c[0] = check.getValue();
    }
    inflater.reset();
    check.reset();
    lastBytes = -1;
    if (checkfn != null) {
      stream.adler = check.getValue();
    }
  }

  /**
   * Decompresses from the stream's input window into its output window.
   *
   * @param r the result to return if nothing could be done
   * @return Z_OK if progress was made, Z_STREAM_END at the end of the last block, Z_DATA_ERROR on
   * invalid data, else <code>r</code>
   */
  int process(ZlibStream stream, int r) {
    // The inflater is given the whole input window; whatever it leaves unread is not counted as
    // consumed below.
    inflater.setInput(stream.nextIn, stream.nextInIndex, stream.availIn);
    int result = r;
    try {
      while (stream.availOut > 0 && !inflater.finished()) {
        int count = inflater.inflate(stream.nextOut, stream.nextOutIndex, stream.availOut);
        if (count == 0) {
          if (inflater.needsInput() || inflater.needsDictionary()) {
            break;
          }
          continue;
        }
        // The check covers the decompressed output, not the input.
        check.update(stream.nextOut, stream.nextOutIndex, count);
        stream.nextOutIndex += count;
        stream.availOut -= count;
        stream.totalOut += count;
        result = Z_OK;
      }
    } catch (DataFormatException e) {
      stream.msg = e.getMessage();
      return Z_DATA_ERROR;
    }
    // Example: availIn 10 with 3 bytes left unread gives 7 consumed.
    int consumed = stream.availIn - inflater.getRemaining();
    for (int i = 0; i < consumed; i++) {
      // Shifts each consumed byte in, so only the latest four remain in the int.
      lastBytes = (lastBytes << 8) | (stream.nextIn[stream.nextInIndex + i] & 0xff);
    }
    stream.nextInIndex += consumed;
    stream.availIn -= consumed;
    stream.totalIn += consumed;
    if (consumed > 0) {
      result = Z_OK;
    }
    if (checkfn != null) {
      stream.adler = check.getValue();
    }
    // The end of the last block wins over any other result.
    return inflater.finished() ? Z_STREAM_END : result;
  }

  void setDictionary(byte[] dictionary, int start, int length) {
    inflater.setDictionary(dictionary, start, length);
  }

  /**
   * @return 1 if the input so far ends at a sync flush point, else 0
   */
  int syncPoint() {
    // Example: the input ends in 00 00 ff ff, and the inflater has used all of it.
    return lastBytes == SYNC_MARKER && inflater.needsInput() ? 1 : 0;
  }

  void free(ZlibStream stream) {
    inflater.end();
  }
}
