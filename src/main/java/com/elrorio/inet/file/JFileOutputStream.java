/*
 * OutputStream adapter over a JRandomAccessFile that is opened once in the constructor. Every
 * write and the close call go straight to it, with no buffering.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a {@link JFile} from its start, creating it or truncating it.
 */
public class JFileOutputStream extends OutputStream {

  private final JRandomAccessFile raf;

  public JFileOutputStream(JFile file) throws IOException {
    Preconditions.checkNotNull(file);
    // Asks only for the write right, with the file created, or truncated to empty if it exists.
    raf = file.getRandomAccessFile(new JFileOpenFlags(JFileOpenFlags.CREATE_TRUNCATE),
        new JAcl.Mask(JAcl.Mask.WRITE_DATA));
  }

  public void write(int b) throws IOException {
    raf.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    raf.write(b, off, len);
  }

  public void close() throws IOException {
    raf.close();
  }

}
