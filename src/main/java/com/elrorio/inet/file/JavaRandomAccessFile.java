/*
 * Wraps a java.io.RandomAccessFile opened on the given JFile's path; reads, writes, seeks and
 * close are passed straight to it, and the JFile is kept so getFile can return it.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * JRandomAccessFile implementation for the Java virtual filesystem.
 */
public class JavaRandomAccessFile implements JRandomAccessFile {

  /**
   * Opened once in the constructor and never reassigned, so calls after close reach the closed
   * stream.
   */
  private RandomAccessFile raf;
  private JFile             file;

public JavaRandomAccessFile(JFile file, JFileOpenFlags flags, JAcl.Mask mask) throws FileNotFoundException {
    Preconditions.checkNotNull(file);
    Preconditions.checkNotNull(flags);
    String perms = "";
    if (mask.writeData()) {
      perms += "";
    }
    // The file is opened here, so a missing file surfaces as the FileNotFoundException the
    // constructor declares.
    raf = new RandomAccessFile(file.getPath(), perms);
    this.file = file;
  }

  public JFile getFile() {
    return file;
  }

  public void close() throws IOException {
    raf.close();
  }

  public long getFilePointer() throws IOException {
    return raf.getFilePointer();
  }

  public void setFilePointer(long index) throws IOException {
    raf.seek(index);
  }

  public int read() throws IOException {
    // Returns the byte as 0 to 255, or -1 at end of file.
    return raf.read();
  }

  public int read(byte[] b) throws IOException {
    return raf.read(b);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return raf.read(b, off, len);
  }

  public void write(int b) throws IOException {
    raf.write(b);
  }

  public void write(byte[] b) throws IOException {
    raf.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    raf.write(b, off, len);
  }

}
