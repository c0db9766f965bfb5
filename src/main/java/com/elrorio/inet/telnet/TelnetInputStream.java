/*
 * Wraps a raw stream and removes Telnet protocol bytes as it reads: read handles IAC commands by
 * passing the command byte to the Telnet object, and tread drops the NUL after a carriage return.
 * The bulk reads, flush, readLine and readBlock are all built on read, so they see only data
 * bytes. skip, mark, reset, available and getStream act on the buffered raw stream and bypass that
 * filtering.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream
{
  BufferedInputStream buffered = null;
  /**
   * Last byte returned by tread, so a NUL can be recognized as following a carriage return.
   */
  int previousByte = -1;
  Telnet telnet = null;
  private static final String readErrorMessage;

  // the message is stored XOR-encoded and decoded once at class load
  static
  {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    readErrorMessage = new String(chars).intern();
  }

  public TelnetInputStream(Telnet telnet, InputStream stream)
  {
    this.telnet = telnet;
    this.buffered = new BufferedInputStream(stream);
  }

  public InputStream getStream()
  {
    // Reading from this stream directly skips command handling and CR NUL removal.
    return this.buffered;
  }

  // 255 starts a command; a doubled 255 stands for a literal 255 byte
  @Override
  public int read() throws IOException
  {
    int b;
    if ((b = this.tread()) == 255) {
      // The command byte is read raw, not through tread, so previousByte still holds the 255.
      int tmp = this.buffered.read();
      if (tmp == 255) {
        return 255;
      }
      this.telnet.commandRead(tmp);
      // Recurses, so back-to-back commands are all consumed before a data byte is returned.
      b = read();
    }
    return b;
  }

  // skips the NUL byte that follows a carriage return
  public int tread() throws IOException {
    int ch = this.buffered.read();
    // Acts as a single if, since both branches break: input 13, 0, 65 yields 13 then 65.
    while (this.previousByte == 13)
    {
      if (ch == 0) {
        ch = this.buffered.read(); break;
      }
      break;
    }

    this.previousByte = ch;
    return ch;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    for (int i = off; i < off + len; ++i) {
      // Goes through read byte by byte so that commands are filtered out of the array.
      int tmp = read();
      if (tmp == -1) {
        // The count of bytes stored so far is returned when the stream ends.
        return i - off;
      }
      b[i] = (byte)tmp;
    }
    return len;
  }

  @Override
  public boolean markSupported()
  {
    return this.buffered.markSupported();
  }

  @Override
  public synchronized long skip(long numBytes) throws IOException {
    // Skips raw buffered bytes, commands included, without updating previousByte.
    return this.buffered.skip(numBytes);
  }

  @Override
  public synchronized void mark(int readlimit) {
    this.buffered.mark(readlimit);
  }

  @Override
  public int available() throws IOException
  {
    return this.buffered.available();
  }

  public void flush() throws IOException {
    // Discards whatever is already buffered; any commands in it still reach the Telnet object.
    while (available() > 0) {
      read();
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    this.buffered.reset();
  }

  // reads until one of the end strings has been fully matched
  public String readLine(String[] endString)
    throws IOException
  {
    StringBuffer s = new StringBuffer();
    // One counter per end string, holding how many of its leading characters the latest input
    // matches.
    int[] endStringWalker = new int[endString.length];
    int j = 0;
    for (; j < endStringWalker.length; ++j) {
      endStringWalker[j] = 0;
    }

    for (j = 0; ; ) { int ch;
      // Checked before each read, so the method returns as soon as any counter reaches its
      // string's length.
      while (j < endStringWalker.length) {
        ch = endStringWalker[j];
        if (ch != endString[j].length()) {
          ++j;
        } else {
          return s.toString();
        }
      }
      ch = -1;
      if ((ch = read()) != -1)
        ch = (char)ch;
      else {
        throw new IOException(readErrorMessage);
      }
      int chr = ch;
      for (j = 0; j < endStringWalker.length; ++j) {
        char walkChar = endString[j].charAt(endStringWalker[j]);
        if (chr == walkChar) {
          endStringWalker[j]++;
        } else {
          // On a mismatch a counter restarts at 1 if the character begins the string; for end
          // string "ab" the input "aab" goes 1, 1, 2 and matches.
          endStringWalker[j] = chr == endString[j].charAt(0) ? 1 : 0;
        }
      }
      // End-string characters are kept in the result, but CR and LF never are.
      if ((chr != '\n') && (chr != '\r'))
      {
        s.append((char)ch);
      }
      j = 0;
    }
  }

  // like readLine, but also stops when no more input is available
  public String readBlock(String[] endString)
    throws IOException
  {
    StringBuffer s = new StringBuffer();
    int[] endStringWalker = new int[endString.length];
    int j = 0;

    for (; j < endStringWalker.length; ++j) {
      endStringWalker[j] = 0;
    }

    for (j = 0; ; ) { int ch;
      while (j < endStringWalker.length)
      {
        ch = endStringWalker[j];
        if (ch != endString[j].length()) {
          ++j;
        } else {
          return s.toString();
        }
      }

      // Returns the partial text instead of blocking once the buffer is empty; unlike readLine, CR
      // and LF are kept.
      if (available() < 1) {
        return s.toString();
      }
      if ((ch = read()) != -1)
        ch = (char)ch;
      else {
        throw new IOException(readErrorMessage);
      }
      int chr = ch;
      for (j = 0; j < endStringWalker.length; ++j) {
        char walkChar = endString[j].charAt(endStringWalker[j]);
        if (chr == walkChar) {
          endStringWalker[j]++;
        } else {
          endStringWalker[j] = chr == endString[j].charAt(0) ? 1 : 0;
        }
      }
      j = 0;
    }
  }

}
