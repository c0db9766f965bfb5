/*
 * Parses a zlib stream as a resumable state machine: a method/window byte and a flag byte with a
 * mod-31 check, an optional four-byte dictionary id, deflate blocks handed to InfBlocks, and a
 * four-byte big-endian trailer compared with the check value the blocks produced. inflate reads
 * one byte at a time through the stream's nextIn, nextInIndex and availIn and returns whenever
 * input runs out. The next call re-enters the saved mode, so data can arrive in pieces.
 * inflateInit must run first and stream.state must be this object, since most methods act on
 * stream.state rather than on this. A Z_NEED_DICT result must be answered with setDictionary, and
 * sync can restart decoding at a later block boundary after an error.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

final class ZlibInflater {

  private final static int MAX_WBITS = 15; // 32K LZ77 window
  /**
   * Flag-byte bit meaning a four-byte dictionary id follows the header.
   */
  private final static int PRESET_DICT_FLAG = 0x20;

  /**
   * inflate only tells FINISH apart from the other flush values.
   */
  static final int NO_FLUSH = 0;
  static final int PARTIAL_FLUSH = 1;
  static final int SYNC_FLUSH = 2;
  static final int FULL_FLUSH = 3;
  static final int FINISH = 4;

  private final static int DEFLATED_METHOD = 8;

  private final static int Z_OK = 0;
  private final static int Z_STREAM_END = 1;
  private final static int Z_NEED_DICT = 2;
  private final static int Z_ERRNO = -1;
  private final static int Z_STREAM_ERROR = -2;
  private final static int Z_DATA_ERROR = -3;
  private final static int Z_MEM_ERROR = -4;
  private final static int Z_BUF_ERROR = -5;
  private final static int Z_VERSION_ERROR = -6;

  private static final int
  // waiting for method byte
      modeMethod = 0,
  // waiting for flag byte
  // waiting for dictionary check byte
  modeFlag = 1, modeDict4 = 2, modeDict3 = 3, modeDict2 = 4, modeDict1 = 5, modeDict0 = 6,
  // decompressing blocks
  modeBlocks = 7,
  // waiting for check value
  modeCheck4 = 8, modeCheck3 = 9, modeCheck2 = 10, modeCheck1 = 11,
  // decompression completed
  modeDone = 12,
  // error
  modeBad = 13;

  int mode; // current inflate mode

  // mode dependent information
  int lastByte;

  // check value computed by the blocks
  long[] checkValue = new long[1];

  // check value read from the stream
  long checksum;

  // error state; also the count of sync marker bytes found
  int errorCode;

  // nonzero if the stream has no zlib header
  int nowrap;

  // log2(window size) (8..15)
  int windowBits;

  // current inflate_blocks state
  InfBlocks blocks;

  /**
   * Clears totals and message, restarts at header parsing, or straight at blocks for a headerless
   * stream, and resets the blocks with no check-value array. Returns Z_STREAM_ERROR if the stream
   * or its state is missing.
   */
  int reset(ZlibStream stream) {
    if (stream == null || stream.state == null) return Z_STREAM_ERROR;
    stream.totalOut = stream.totalIn = 0;
    stream.msg = null;
    stream.state.mode = stream.state.nowrap != 0 ? modeBlocks : modeMethod;
    stream.state.blocks.reset(stream, null);
    return Z_OK;
  }

  /**
   * Frees this object's blocks once; a repeat call finds blocks null and only returns Z_OK.
   */
  int end(ZlibStream stream) {
    if (blocks != null) blocks.free(stream);
    blocks = null;
    return Z_OK;
  }

  /**
   * A negative w means a raw stream: -15 becomes window bits 15 with nowrap 1. Values outside
   * 8..15 after negation, such as 7 or 16, free the blocks and fail.
   */
  int inflateInit(ZlibStream stream, int w){
    stream.msg = null;
    blocks = null;

    // negative window bits: no zlib header or check
    nowrap = 0;
    if (w < 0) {
      w = -w;
      nowrap = 1;
    }

    // set window size
    if (w < 8 || w > 15) {
      end(stream);
      return Z_STREAM_ERROR;
    }
    windowBits = w;

    // Window size is 1 << w, 32768 bytes for 15; this inflater is passed only when the stream has
    // a header, read through stream.state, which must already be this.
    stream.state.blocks = new InfBlocks(stream,
      stream.state.nowrap != 0 ? null : this,
      1 << w);

    // reset state
    reset(stream);
    return Z_OK;
  }

  private static byte[] SYNC_MARKER = { };

  /**
   * Messages indexed by failure: 0 bad method, 1 bad header check, 2 window too large, 3 trailer
   * mismatch, 4 dictionary not supplied.
   */
  private static final String[] errorMessages = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };

  int inflate(ZlibStream stream, int f) {
    int r;
    int b;

    if (stream == null || stream.state == null || stream.nextIn == null) return Z_STREAM_ERROR;
    // f becomes the status reported after progress (Z_BUF_ERROR for FINISH, else Z_OK); r starts
    // as Z_BUF_ERROR so a call that consumes nothing reports that.
    f = f == FINISH ? Z_BUF_ERROR : Z_OK;
    r = Z_BUF_ERROR;
    while (true) {
      switch (stream.state.mode) {
        case modeMethod:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          // The low four bits of the first byte must equal 8; lastByte keeps the byte for the
          // header check.
          if (((stream.state.lastByte = stream.nextIn[stream.nextInIndex++]) & 0xf) != DEFLATED_METHOD) {
            stream.state.mode = modeBad;
            stream.msg = errorMessages[0];
            stream.state.errorCode = 5;
            break;
          }
          // The high four bits give window bits minus 8: 0x78 gives 7 + 8 = 15, accepted only if
          // inflateInit allowed at least 15.
          if ((stream.state.lastByte >> 4) + 8 > stream.state.windowBits) {
            stream.state.mode = modeBad;
            stream.msg = errorMessages[2];
            stream.state.errorCode = 5;
            break;
          }
          stream.state.mode = modeFlag;
        case modeFlag:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          b = (stream.nextIn[stream.nextInIndex++]) & 0xff;
          // The two header bytes read as a 16-bit number must be a multiple of 31: 0x78 0x9C is
          // 30876 = 31 × 996.
          if ((((stream.state.lastByte << 8) + b) % 31) != 0) {
            stream.state.mode = modeBad;
            stream.msg = errorMessages[1];
            stream.state.errorCode = 5;
            break;
          }
          if ((b & PRESET_DICT_FLAG) == 0) {
            stream.state.mode = modeBlocks;
            break;
          }
          stream.state.mode = modeDict4;
        case modeDict4:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          // The dictionary id is assembled big-endian across four modes, so a call that runs dry
          // mid-id resumes at the next byte.
          stream.state.checksum = ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 24)) & 0xff000000L;
          stream.state.mode = modeDict3;
        case modeDict3:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 16)) & 0xff0000L;
          stream.state.mode = modeDict2;
        case modeDict2:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 8)) & 0xff00L;
          stream.state.mode = modeDict1;
        case modeDict1:

          if (stream.availIn == 0) return r;
          r = f;

          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += (stream.nextIn[stream.nextInIndex++] & 0xffL);
          // The expected dictionary id is exposed in stream.adler for the caller before
          // setDictionary is called.
          stream.adler = stream.state.checksum;
          stream.state.mode = modeDict0;
          return Z_NEED_DICT;

        // Reaching here means inflate was called again without setDictionary, which is an error.
        case modeDict0:
          stream.state.mode = modeBad;
          stream.msg = errorMessages[4];
          stream.state.errorCode = 0;
          return Z_STREAM_ERROR;
        case modeBlocks:

          // Z_OK from the blocks becomes f; Z_DATA_ERROR makes the state bad; any status other
          // than Z_STREAM_END is returned unchanged.
          r = stream.state.blocks.process(stream, r);
          if (r == Z_DATA_ERROR) {
            stream.state.mode = modeBad;
            stream.state.errorCode = 0;
            break;
          }
          if (r == Z_OK) {
            r = f;
          }
          if (r != Z_STREAM_END) {
            return r;
          }
          r = f;
          // checkValue is handed to the blocks reset here, and its first element is what the
          // trailer is compared with below.
          stream.state.blocks.reset(stream, stream.state.checkValue);
          if (stream.state.nowrap != 0) {
            stream.state.mode = modeDone;
            break;
          }
          stream.state.mode = modeCheck4;
        case modeCheck4:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum = ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 24)) & 0xff000000L;
          stream.state.mode = modeCheck3;
        case modeCheck3:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 16)) & 0xff0000L;
          stream.state.mode = modeCheck2;
        case modeCheck2:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += ((long) ((stream.nextIn[stream.nextInIndex++] & 0xff) << 8)) & 0xff00L;
          stream.state.mode = modeCheck1;
        case modeCheck1:
          if (stream.availIn == 0) return r;
          r = f;
          stream.availIn--;
          stream.totalIn++;
          stream.state.checksum += (stream.nextIn[stream.nextInIndex++] & 0xffL);


          // Only the low 32 bits of each value are compared.
          if ((int) stream.state.checksum != (int) stream.state.checkValue[0]) {
            stream.state.mode = modeBad;
            stream.msg = errorMessages[3];
            stream.state.errorCode = 5;
            break;
          }

          stream.state.mode = modeDone;
        // Done and bad states persist: later calls return the same status without reading input.
        case modeDone:
          return Z_STREAM_END;
        case modeBad:
          return Z_DATA_ERROR;
        default:
          return Z_STREAM_ERROR;
      }
    }
  }

  /**
   * Valid only in modeDict0, right after Z_NEED_DICT. The dictionary's checksum, seeded with 1,
   * must equal the id in stream.adler. An oversized dictionary keeps only its last
   * window-minus-one bytes: with window bits 15 and 40000 bytes, length becomes 32767 and index
   * 7233.
   */
  int setDictionary(ZlibStream stream, byte[] dictionary, int dictLength) {
    int index = 0;
    int length = dictLength;
    if (stream == null || stream.state == null || stream.state.mode != modeDict0) return Z_STREAM_ERROR;

    if(stream.checksum.update(1L, dictionary, 0, dictLength) != stream.adler){
      return Z_DATA_ERROR;
    }

    // Restarts stream.adler from the checksum of an empty update seeded with 0, before decoding
    // moves to the blocks.
    stream.adler = stream.checksum.update(0L, null, 0, 0);

    if (length >= (1 << stream.state.windowBits)) {
      length = (1 << stream.state.windowBits) - 1;
      index = dictLength - length;
    }
    stream.state.blocks.setDictionary(dictionary, index, length);
    stream.state.mode = modeBlocks;
    return Z_OK;
  }

  /**
   * Forces the bad state, then scans input for the marker, keeping the match count in errorCode so
   * a search can span calls. Returns Z_BUF_ERROR with no input, Z_DATA_ERROR while no full marker
   * is found, and Z_OK once four bytes match.
   */
  int sync(ZlibStream stream) {
    int n; // number of bytes to look at
    int p; // pointer to bytes
    int m; // number of marker bytes found in a row
    long r;
    long w; // temporaries to save total_in and total_out

    // set up
    if (stream == null || stream.state == null) return Z_STREAM_ERROR;
    if (stream.state.mode != modeBad) {
      stream.state.mode = modeBad;
      stream.state.errorCode = 0;
    }
    if ((n = stream.availIn) == 0) return Z_BUF_ERROR;
    p = stream.nextInIndex;
    m = stream.state.errorCode;

    // search
    while (n != 0 && m < 4) {
      if (stream.nextIn[p] == SYNC_MARKER[m]) {
        m++;
      } else if (stream.nextIn[p] != 0) {
        m = 0;
      } else {
        // A zero byte that is not the expected marker byte sets the count to 4 - m, so a count of
        // 1 becomes 3.
        m = 4 - m;
      }
      p++;
      n--;
    }

    // restore
    stream.totalIn += p - stream.nextInIndex;
    stream.nextInIndex = p;
    stream.availIn = n;
    stream.state.errorCode = m;

    // return no joy or set up to restart on a new block
    if (m != 4) {
      return Z_DATA_ERROR;
    }

    // reset zeroes both totals, so they are saved here and put back afterwards.
    r = stream.totalIn;
    w = stream.totalOut;
    reset(stream);
    stream.totalIn = r;
    stream.totalOut = w;
    stream.state.mode = modeBlocks;
    return Z_OK;
  }

  // Returns the sync point status of the current blocks state.
  int syncPoint(ZlibStream z) {
    // Returns Z_STREAM_ERROR when there is no blocks state to ask.
    if (z == null || z.state == null || z.state.blocks == null) return Z_STREAM_ERROR;
    return z.state.blocks.syncPoint();
  }

  // XOR-decodes a string constant with a five-character key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 25;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 91;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
